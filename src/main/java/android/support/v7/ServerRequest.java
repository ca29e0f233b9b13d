/*
 * Sends one request with a method the caller chooses, for example "GET" or "POST", and reads the
 * whole body when the status is 200. Running it starts a 20 second timeout thread alongside the
 * request. Both report through the single listener and null it afterwards, so a later report finds
 * no listener. Unlike HttpGetRequest, a timeout has its own code 4, and only IO errors are logged.
 */
package android.support.v7;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP request with the given method. The listener is cleared after each report, so any
 * later report on this instance is dropped.
 */
public class ServerRequest implements Runnable {

    private URL url;
    private int requestId;
    private Listener listener;
    private String requestMethod;

    public ServerRequest(URL url, int requestId, Listener listener, String requestMethod) {
        this.url = url;
        this.requestId = requestId;
        this.listener = listener;
        this.requestMethod = requestMethod;
    }

    // Reports a timeout after 20 seconds unless a result was delivered before
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(20000);
                if (listener != null) listener.onResult(4, requestId, "TIME OUT", url);
                listener = null;
            } catch (InterruptedException exc) {
                exc.printStackTrace();
            }
        }
    };

    @Override
    public void run() {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        // The timer starts before the connection is opened, so connecting and reading the body
        // both count against the 20 seconds.
        new Thread(timeoutRunnable).start();

        try {

            connection = (HttpURLConnection) url.openConnection();
            // For a method name that HttpURLConnection rejects, setRequestMethod throws
            // ProtocolException, an IOException. That case lands in the catch below and reports
            // code 0.
            connection.setRequestMethod(requestMethod);
            connection.connect();
            InputStream inputStream;

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    if (listener != null) listener.onResult(1, requestId, "inputStream = null", url);
                    listener = null;
                    return;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                // Zero length means no line was read at all. A single blank line still yields "\n"
                // and is reported as code 3.
                if (buffer.length() == 0) {
                    if (listener != null) listener.onResult(2, requestId, "Stream was empty.  No point in parsing.", url);
                    listener = null;
                    return;
                }

                if (listener != null) listener.onResult(3, requestId, buffer.toString(), url);
                listener = null;
                buffer.setLength(0);

            } else if (listener != null) {
                listener.onResult(0, requestId, "ResponseCode:" + connection.getResponseCode(), url);
                listener = null;
            }

        } catch (final IOException exc) {
            Log.e("ZAQ-SendDBRequest", "IOException Error " + exc.toString(), exc);
            // This catch covers connecting, reading the status and reading the body. It uses code
            // 0, the same code as a non-200 status.
            if (listener != null) listener.onResult(0, requestId, "CONNECTION_STATUS = false", url);
            listener = null;

        } finally {

            // finally also runs after the early returns, so the connection is released and the
            // reader closed whichever way the request ends.
            if (connection != null) connection.disconnect();

            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException exc) {
                    Log.e("ZAQ-SendDBRequest", "Error closing stream", exc);
                }
            }
        }
    }

    // Result codes: 0 failure, 1 no stream, 2 empty body, 3 body received, 4 timeout
    public static abstract class Listener {

        public abstract void onResult(int code, int requestId, String response, URL url);

    }
}
