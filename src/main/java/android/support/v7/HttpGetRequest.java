/*
 * Sends a single request to its URL with HttpURLConnection's default method and reads the whole
 * response body line by line. Running it also starts a separate thread that sleeps and then
 * reports a timeout through the same listener. Every report path nulls the listener right after
 * calling it, so a report that comes after the first one finds no listener. Failures, non-200
 * responses, IO errors and timeouts all arrive as code 0 and differ only in the message text.
 */
package android.support.v7;

import android.util.Log;

import com.rallenix.local.helpers.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP request and reports to its listener. The listener is cleared after each result,
 * so any later report on this instance is dropped.
 */
public class HttpGetRequest implements Runnable {

    private URL url;
    private Listener listener;
    /**
     * Passed back unchanged in every report, so one listener can tell several requests apart.
     */
    private int requestId;

    public HttpGetRequest(URL url, int requestId, Listener listener) {
        this.url = url;
        this.requestId = requestId;
        this.listener = listener;
    }

    // Reports a timeout after 15 seconds unless a result was delivered before
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(15000);
                if (listener != null) listener.onResult(0, requestId, "TIME OUT", url);
                listener = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void run() {

        HttpURLConnection connection = null;
        BufferedReader reader = null;

        // The timeout thread starts before the connection is opened, so the 15 seconds cover
        // connecting, reading the status and reading the body.
        new Thread(timeoutRunnable).start();

        try {

            connection = (HttpURLConnection) url.openConnection();

            connection.connect();

            InputStream inputStream;

            // Only status 200 reads a body. Any other status, for example 404, reports code 0 with
            // the message "ResponseCode:404".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                DebugLog.log("ZAQ-SendHttpRequest", "HTTP_OK");

                inputStream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    Log.e("ZAQ-SendHttpRequest", "INPUT_STREAM_NULL");
                    if (listener != null) listener.onResult(1, requestId, "inputStream = null", url);
                    listener = null;
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips the line endings and each line gets a newline back, so a
                    // one-line body "ok" arrives as "ok\n".
                    buffer.append(line).append("\n");
                }
                // Length is zero only when readLine returned no line at all. A body made of one
                // blank line still gives "\n" and is reported as code 3.
                if (buffer.length() == 0) {
                    Log.e("ZAQ-SendHttpRequest", "STREAM_IS_EMPTY");
                    if (listener != null) listener.onResult(2, requestId, "Stream was empty.  No point in parsing.", url);
                    listener = null;
                    return;
                }

                if (listener != null) listener.onResult(3, requestId, buffer.toString(), url);
                listener = null;
                buffer.setLength(0);

            } else {
                Log.e("ZAQ-SendHttpRequest", "CONNECTION_FAILED");
                if (listener != null) listener.onResult(0, requestId, "ResponseCode:" + connection.getResponseCode(), url);
                listener = null;
            }

        } catch (final IOException exc) {
            Log.e("ZAQ-SendHttpRequest", "IOException Error " + exc.toString(), exc);
            // An IOException from openConnection, connect, getResponseCode or readLine ends here
            // with code 0, the same code a timeout uses.
            if (listener != null) listener.onResult(0, requestId, "CONNECTION_STATUS = false", url);
            listener = null;
        } finally {

            // finally also runs after the early returns above, so the connection is disconnected
            // and the reader closed on every path.
            if (connection != null) connection.disconnect();

            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e("ZAQ-SendHttpRequest", "Error closing stream", e);
                }
            }
        }
    }

    // Result codes: 0 failure or timeout, 1 no stream, 2 empty body, 3 body received
    public static abstract class Listener {

        public abstract void onResult(int code, int requestId, String response, URL url);

    }

}
