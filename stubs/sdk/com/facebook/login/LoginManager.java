// Stand-in for the Facebook SDK's LoginManager: logging in (LoginButton's click) signs in the Facebook
// account whose key the run names in the system property "stubs.facebook.account" (unset: the user
// cancels). It reads me/permissions from the stub server to fill the granted and declined sets, sets
// the current AccessToken (token = the account key) and calls the registered callback on the main thread;
// a Graph or network error ends in onError.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The CallbackManager is ignored and the callback is called directly. The Facebook SDK instead
     * delivers the login result through that manager from its login activity's result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Clears only the token, unlike the Facebook SDK, which also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The activity and the permissions are ignored and no login screen opens, unlike the Facebook
     * SDK, which starts its login activity for the requested read permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String account = System.getProperty("stubs.facebook.account");
                if (account == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                target.onCancel();
                            }
                        }
                    });
                    return;
                }
                final AccessToken token = new AccessToken(account);
                final GraphResponse response = GraphRequest.newGraphPathRequest(token, "me/permissions", null)
                        .executeAndWait();
                if (response.getError() != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                target.onError(new FacebookException(response.getError().getErrorMessage()));
                            }
                        }
                    });
                    return;
                }
                final Set<String> granted = new HashSet<>();
                final Set<String> declined = new HashSet<>();
                JSONArray data = response.getJSONObject().optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject permission = data.optJSONObject(i);
                    if (permission != null) {
                        if ("granted".equals(permission.optString("status"))) {
                            granted.add(permission.optString("permission"));
                        } else {
                            declined.add(permission.optString("permission"));
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AccessToken.setCurrentAccessToken(token);
                        if (target != null) {
                            target.onSuccess(new LoginResult(granted, declined));
                        }
                    }
                });
            }
        }, "LoginManager-logIn").start();
    }
}
