// Stand-in for Google Play services' GoogleSignInAccount: only the two getters the app logs. No stand-in
// creates one (see Auth).
package com.google.android.gms.auth.api.signin;

public abstract class GoogleSignInAccount {

    public abstract String getEmail();

    public abstract String getDisplayName();
}
