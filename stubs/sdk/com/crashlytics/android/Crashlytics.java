// Stand-in for Crashlytics: reports go to the Android log; user details are not kept.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        INSTANCE.core.logException(throwable);
    }

    /** setUserIdentifier */
    public static void a(String identifier) {
    }

    /** setUserName */
    public static void b(String name) {
    }

    /** setUserEmail */
    public static void c(String email) {
    }
}
