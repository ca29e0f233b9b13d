// Stand-in for the StartApp SDK's StartAppAd: loads and shows nothing, never pays.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    /** Nothing is shown. */
    public boolean showAd() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }
}
