// Stand-in for Fabric (short name kp): a(context, kits) (Fabric.with) starts nothing.
package android.support.v7;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class kp {

    public static void a(Context context, Crashlytics... kits) {
    }
}
