// Stand-in for the Facebook SDK's GraphRequest: GET https://graph.facebook.com/<path>?access_token=
// <token>&<parameters> (the stub server). A JSON "error" object becomes a FacebookRequestError with its
// code and message; a network or parse failure an error with code -1. executeAsync runs on a background
// thread and calls back on the main thread; executeAndWait calls back on the calling thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = fetch();
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        }, "GraphRequest").start();
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = fetch();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private GraphResponse fetch() {
        try {
            List<String> query = new ArrayList<>();
            if (accessToken != null) {
                query.add("access_token=" + URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            }
            for (String key : parameters.keySet()) {
                query.add(URLEncoder.encode(key, "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            }
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            // No API version segment goes before the path, unlike the Facebook SDK, which puts one
            // into every Graph URL.
            URL url = new URL("https://graph.facebook.com/" + path + "?" + String.join("&", query));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            JSONObject json;
            try {
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in == null) {
                    throw new IOException("HTTP " + code + " without a body");
                }
                json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                return new GraphResponse(null, new FacebookRequestError(error.optInt("code"), error.optString("message")));
            }
            return new GraphResponse(json, null);
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, String.valueOf(e.getMessage())));
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
