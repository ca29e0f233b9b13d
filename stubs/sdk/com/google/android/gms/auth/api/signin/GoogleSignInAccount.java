// Stand-in for Google Play services' GoogleSignInAccount: only the two getters the app logs. No stand-in
// creates one (see android.support.v7.cg).
package com.google.android.gms.auth.api.signin;

public abstract class GoogleSignInAccount {

    public abstract String getEmail();

    public abstract String getDisplayName();
}
