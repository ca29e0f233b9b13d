// Stand-in for Google Play services' GoogleAuthUtil: getToken(context, account, scope) asks the stub
// server (https://www.googleapis.com/oauth2/v1/token) for the account's token.
package com.google.android.gms.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GoogleAuthUtil {

    /** IOException when the server can't be reached, GoogleAuthException when it refuses. */
    public static String getToken(Context context, String account, String scope) throws IOException, GoogleAuthException {
        // Google Play services gets the token on the device and throws when called on the main
        // thread; this asks a server instead and runs on any thread.
        URL url = new URL("https://www.googleapis.com/oauth2/v1/token?account=" + URLEncoder.encode(account, "UTF-8")
                + "&scope=" + URLEncoder.encode(scope, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code != 200) {
                throw new GoogleAuthException("token refused: HTTP " + code + " " + body);
            }
            return new JSONObject(body).getString("access_token");
        } catch (JSONException e) {
            throw new GoogleAuthException("token: " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }
}
