// Stand-in for Google Play services' Auth (short name cg): field q is GoogleSignInApi, whose a(Intent)
// (getSignInResultFromIntent) reads the result of a sign-in activity. The stand-ins start no sign-in
// activity (Google sign-in goes through GoogleApiClient), so no intent carries an account.
package android.support.v7;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class cg {

    public static final GoogleSignInApi q = new GoogleSignInApi();

    public static class GoogleSignInApi {

        public GoogleSignInResult a(Intent data) {
            return new GoogleSignInResult(null);
        }
    }
}
