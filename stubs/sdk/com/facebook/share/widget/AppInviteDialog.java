// Stand-in for the Facebook SDK's AppInviteDialog: it can show while a Facebook account is signed in;
// showing sends no invite and keeps nothing.
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static boolean canShow() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.d("AppInviteDialog", "app invite shown");
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        Log.d("AppInviteDialog", "app invite shown");
    }
}
