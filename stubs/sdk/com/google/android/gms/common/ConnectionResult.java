// Stand-in for Google Play services' ConnectionResult: a status code; the stand-in never offers a
// resolution (a() hasResolution is false, so a(Activity, int) startResolutionForResult does nothing).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    /** hasResolution */
    public boolean a() {
        return false;
    }

    /** startResolutionForResult: there is no resolution to start. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    /** isSuccess */
    public boolean b() {
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
