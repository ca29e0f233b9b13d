// Stand-in for Crashlytics' CrashlyticsCore: reports go to the Android log only.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    public void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }

    public void log(String message) {
        Log.d("Crashlytics", message);
    }
}
