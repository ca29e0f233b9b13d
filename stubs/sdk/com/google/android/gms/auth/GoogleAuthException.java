// Stand-in for Google Play services' GoogleAuthException: the stub server refused the account or token.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
