// Stand-in for the Facebook SDK's AccessToken: the token string is the signed-in account's key in the
// run's data (the stub server takes it as access_token). The current token lives as long as the process.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
