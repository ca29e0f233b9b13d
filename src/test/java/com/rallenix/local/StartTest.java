/*
 * Checks that the package's launch intent opens LogInActivity and that, once built from that
 * intent and set up, it shows both the Facebook and the Google sign-in buttons.
 */
package com.rallenix.local;

import android.content.Intent;
import android.view.View;

import com.rallenix.local.activities.LogInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void theLauncherShowsTheSignInButtons() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rallenix.local");
        // A package with no launcher activity gives a null intent here, which fails with a
        // NullPointerException before the assertion.
        assertEquals(LogInActivity.class.getName(), launch.getComponent().getClassName());
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fb_login_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_sign_in_button).getVisibility());
    }
}
