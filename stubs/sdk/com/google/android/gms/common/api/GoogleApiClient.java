// Stand-in for Google Play services' GoogleApiClient: connecting signs in the Google account the
// run names in the system property "stubs.google.account": it fetches a token and the Plus person from
// the stub server (www.googleapis.com) on a background thread, then reports on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GoogleApiClient {

    private static final int SIGN_IN_REQUIRED = 4;
    private static final int NETWORK_ERROR = 7;
    private static final int SIGN_IN_FAILED = 17;

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    /** Counts connects and disconnects, so a connect that ends after a disconnect reports nothing. */
    private int attempt;

    /** The signed-in account and its person, read and cleared by the Plus stand-in. */
    public String accountName;
    public Person person;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        this.context = context;
        this.connectionCallbacks = callbacks;
        this.connectionFailedListener = listener;
    }

    public void connect() {
        if (connected) {
            return;
        }
        final int thisAttempt = ++attempt;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String account = System.getProperty("stubs.google.account");
                if (account == null) {
                    fail(thisAttempt, SIGN_IN_REQUIRED);
                    return;
                }
                try {
                    String token = GoogleAuthUtil.getToken(context, account,
                            "oauth2:https://www.googleapis.com/auth/plus.login");
                    final Person fetched = new Person(fetchPerson(token));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (thisAttempt == attempt) {
                                accountName = account;
                                person = fetched;
                                connected = true;
                                connectionCallbacks.onConnected(null);
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(thisAttempt, NETWORK_ERROR);
                } catch (GoogleAuthException | JSONException e) {
                    fail(thisAttempt, SIGN_IN_FAILED);
                }
            }
        }, "GoogleApiClient-connect").start();
    }

    public void disconnect() {
        attempt++;
        connected = false;
        accountName = null;
        person = null;
    }

    public boolean isConnected() {
        return connected;
    }

    public ConnectionResult getConnectionResult(Api api) {
        return new ConnectionResult(connected ? ConnectionResult.SUCCESS : SIGN_IN_REQUIRED);
    }

    private void fail(final int thisAttempt, final int statusCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (thisAttempt == attempt) {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(statusCode));
                }
            }
        });
    }

    private static JSONObject fetchPerson(String token) throws IOException, GoogleAuthException, JSONException {
        URL url = new URL("https://www.googleapis.com/plus/v1/people/me?access_token="
                + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new GoogleAuthException("people/me: HTTP " + connection.getResponseCode());
            }
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener listener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            this.context = context;
            this.callbacks = callbacks;
            this.listener = listener;
        }

        /** The stand-in client serves every API it is given. */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Builds even when no API was added, whereas Play services' build rejects a builder on
         * which addApi was never called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, listener);
        }
    }
}
