// Stand-in for Google Play services' Auth: GoogleSignInApi.getSignInResultFromIntent reads the result
// of a sign-in activity. The stand-ins start no sign-in activity (Google sign-in goes through
// GoogleApiClient), so no intent carries an account.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null);
        }
    }
}
