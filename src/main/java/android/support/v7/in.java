package android.support.v7;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP request with the given method. Listener d is cleared after each report, so any
 * later report on this instance is dropped.
 */
public class in implements Runnable {

    private URL a;
    private int b;
    private a d;
    private String c;

    public in(URL url, int requestId, a listener, String requestMethod) {
        this.a = url;
        this.b = requestId;
        this.d = listener;
        this.c = requestMethod;
    }

    // Reports a timeout after 20 seconds unless a result was delivered before
    private Runnable e = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(20000);
                if (d != null) d.a(4, b, "TIME OUT", a);
                d = null;
            } catch (InterruptedException exc) {
                exc.printStackTrace();
            }
        }
    };

    @Override
    public void run() {
        URL serverApiUrl = a;
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        // The timer starts before connecting, so its 20 seconds cover both the connection and the
        // reading. It keeps running after the request ends, and a cleared listener silences it.
        new Thread(e).start();

        try {

            connection = (HttpURLConnection) serverApiUrl.openConnection();
            connection.setRequestMethod(c);
            connection.connect();
            InputStream inputStream;

            // Only status 200 counts as success. Any other status reports code 0 with the status
            // in the text, for example "ResponseCode:404".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    if (d != null) d.a(1, b, "inputStream = null", a);
                    d = null;
                    return;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with "\n", so the body always ends with a newline.
                    buffer.append(line).append("\n");
                }
                if (buffer.length() == 0) {
                    if (d != null) d.a(2, b, "Stream was empty.  No point in parsing.", a);
                    d = null;
                    return;
                }

                if (d != null) d.a(3, b, buffer.toString(), a);
                d = null;
                buffer.setLength(0);

            } else if (d != null) {
                d.a(0, b, "ResponseCode:" + connection.getResponseCode(), a);
                d = null;
            }

        } catch (final IOException exc) {
            Log.e("ZAQ-SendDBRequest", "IOException Error " + exc.toString(), exc);
            // Any IOException, including a failed connection, reports code 0, the same as a
            // non-200 status.
            if (d != null) d.a(0, b, "CONNECTION_STATUS = false", a);
            d = null;

        } finally {

            // Runs on every path, including the early returns.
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
    public static abstract class a {

        public abstract void a(int code, int requestId, String response, URL url);

    }
}
