/*
 * Checks the exit ad flow. exitMainIn signs in, sets the SIM country on the Robolectric
 * TelephonyManager shadow and clears two static MainActivity flags, so the wait that follows sees
 * a fresh own-ad result. It then presses back, confirms in ExitDialog and resumes MainActivity.
 * The first two tests read what MainActivity started afterwards: an Ad screen for US, and nothing
 * for DE or IN. The sign-in test serves an edited copy of the stub data and checks that a back
 * press in LogInActivity opens that file's ad.
 */
package com.rallenix.local;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.activities.MainActivity;
import com.rallenix.local.activities.dialogs.Ad;
import com.rallenix.local.activities.dialogs.ExitDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exit ads: by the country tier from the main screen, and back on the sign-in screen; own ad on in the status file. */
public class ExitTest extends AppTest {

    @Test
    public void aUsExitWithTheOwnAdOnOpensTheAdScreenAndLeaves() {
        ActivityController<MainActivity> main = exitMainIn("US");
        // Both the setup intents and the ExitDialog intent were consumed inside exitMainIn, so the
        // next intent is whatever MainActivity started after coming back from the dialog.
        Intent ad = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("http://ads.example/promo/pic.jpg", ad.getStringExtra("photo"));
        assertTrue("the app leaves when the ad closes", main.get().isFinishing());
        // The Ad screen is built from the captured intent, so it receives the same photo extra
        // asserted above.
        Ad screen = Robolectric.buildActivity(Ad.class, ad).setup().get();
        ImageView image = screen.findViewById(R.id.image);
        // Picasso batches its results for 200 ms of the looper clock.
        waitFor("the ad image", () -> {
            // Each check advances the looper clock by 200 ms, so the batched image delivery can
            // run before the drawable is tested.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return image.getDrawable() != null;
        });
        image.performClick();
        // The tap opens the promo page, whose URL is the photo URL without its file path.
        assertEquals("http://ads.example/promo", shadowOf(screen).getNextStartedActivity().getDataString());
        main.destroy();
    }

    @Test
    public void elsewhereTheExitClosesWithoutTheOwnAd() {
        for (String country : new String[]{"DE", "IN"}) {  // plain exit; StartApp (shows nothing), then exit
            ActivityController<MainActivity> main = exitMainIn(country);
            assertTrue(country, main.get().isFinishing());
            // A null intent means neither an ad nor any other screen followed the dialog.
            assertNull(country, shadowOf(main.get()).getNextStartedActivity());
            main.destroy();
        }
    }

    @Test
    public void backOnTheSignInScreenShowsTheStatusFilesAd() throws Exception {
        File data = new File("target/status-b.json");
        // The copy goes under target/ with the image path changed, so the asserted photo can only
        // have come from this file and not from stubs/data.json.
        Files.writeString(data.toPath(), Files.readString(new File("stubs/data.json").toPath()).replace("promo/pic.jpg", "b.png"));
        StubServer.start(data);
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // Reads the private isOwnAdShown field by reflection and waits until it is true before
        // pressing back.
        waitFor("the status file", () -> ReflectionHelpers.<Boolean>getField(login, "isOwnAdShown"));
        login.onBackPressed();
        Intent ad = shadowOf(login).getNextStartedActivity();
        assertEquals(Ad.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://ads.example/b.png", ad.getStringExtra("photo"));
    }

    /** Signs in from a SIM of the given country, opens the main screen and leaves it through ExitDialog. */
    private ActivityController<MainActivity> exitMainIn(String country) {
        signIn();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
        // Both static fields are reset before the screen is built; with ourAdAvailable still true,
        // the wait below would pass without a new fetch.
        ReflectionHelpers.setStaticField(MainActivity.class, "configRequested", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "ourAdAvailable", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the status file", () -> ReflectionHelpers.<Boolean>getStaticField(MainActivity.class, "ourAdAvailable"));
        // Clearing the queue makes the next call return the ExitDialog intent started by the back
        // press, not something started during setup.
        shadowOf(main.get()).clearNextStartedActivities();
        main.get().onBackPressed();
        Intent exit = shadowOf(main.get()).getNextStartedActivity();
        Robolectric.buildActivity(ExitDialog.class, exit).setup().get().findViewById(R.id.btn_logout).performClick();
        // Pausing and resuming brings MainActivity back to the foreground after the dialog. The
        // callers then check its finishing state and its next started activity.
        main.pause().resume();
        return main;
    }
}
