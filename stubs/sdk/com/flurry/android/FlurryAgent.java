// Stand-in for Flurry's FlurryAgent: analytics are not recorded; no session is ever active.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static boolean isSessionActive() {
        return false;
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setAge(int age) {
    }
}
