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
 * Runs one HTTP request and reports to listener c. The listener is cleared after each result, so
 * any later report through c on this instance is dropped.
 */
public class io implements Runnable {

    private URL a;
    private a c;
    private int b;

    public io(URL url, int requestId, a listener) {
        this.a = url;
        this.b = requestId;
        this.c = listener;
    }

    // Reports a timeout after 15 seconds unless a result was delivered before
    private Runnable d_3 = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(15000);
                if (c != null) c.a(0, b, "TIME OUT", a);
                c = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void run() {

        URL serverApiUrl = a;
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        // The timer starts before connecting. Its timeout uses code 0, the same as a failed
        // request, so only the "TIME OUT" text tells the two apart.
        new Thread(d_3).start();

        try {

            // No request method is set, so HttpURLConnection uses its default, GET.
            connection = (HttpURLConnection) serverApiUrl.openConnection();

            connection.connect();

            InputStream inputStream;

            // Only status 200 counts as success. Any other status reports code 0 with the status
            // in the text, for example "ResponseCode:500".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                DebugLog.log("ZAQ-SendHttpRequest", "HTTP_OK");

                inputStream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    Log.e("ZAQ-SendHttpRequest", "INPUT_STREAM_NULL");
                    if (c != null) c.a(1, b, "inputStream = null", a);
                    c = null;
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with "\n", so the body always ends with a newline.
                    buffer.append(line).append("\n");
                }
                if (buffer.length() == 0) {
                    Log.e("ZAQ-SendHttpRequest", "STREAM_IS_EMPTY");
                    if (c != null) c.a(2, b, "Stream was empty.  No point in parsing.", a);
                    c = null;
                    return;
                }

                if (c != null) c.a(3, b, buffer.toString(), a);
                c = null;
                buffer.setLength(0);

            } else {
                Log.e("ZAQ-SendHttpRequest", "CONNECTION_FAILED");
                if (c != null) c.a(0, b, "ResponseCode:" + connection.getResponseCode(), a);
                c = null;
            }

        } catch (final IOException exc) {
            Log.e("ZAQ-SendHttpRequest", "IOException Error " + exc.toString(), exc);
            // A failed connection or read reports code 0.
            if (c != null) c.a(0, b, "CONNECTION_STATUS = false", a);
            c = null;
        } finally {

            // Runs on every path, including the early returns.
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
    public static abstract class a {

        public abstract void a(int code, int requestId, String response, URL url);

    }

}
