/*
 * Checks that DiscoveryActivity and SettingsActivity push their changes to the stub server when
 * left. Each test presses back, tears the controller down and waits for /opt or /set bodies, which
 * requests() reads from StubServer as a JSON array. After a discovery change, nextLook follows the
 * LookingActivity the screen started and returns the opponents handed to MainActivity. This
 * confirms that the filter also changes who is found. The settings tests cover the km/mile switch
 * and its radius conversion, and the log-out and delete dialogs that lead back to LogInActivity.
 */
package com.rallenix.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallenix.local.activities.DiscoveryActivity;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.activities.LookingActivity;
import com.rallenix.local.activities.MainActivity;
import com.rallenix.local.activities.SettingsActivity;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.views.rangebar.RangeBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: discovery filters and settings reach the backend. */
public class FiltersSettingsTest extends AppTest {

    /**
     * Index 0 of the returned array is the first request recorded for the path.
     */
    static JSONArray requests(String path) throws Exception {
        return new JSONArray(StubServer.requests(path));
    }

    @Test
    public void changedFiltersReachOptAndTheNextLook() throws Exception {
        signIn("");
        ActivityController<DiscoveryActivity> c = Robolectric.buildActivity(DiscoveryActivity.class).setup();
        DiscoveryActivity a = c.get();
        CheckBox men = a.findViewById(R.id.checkbox_show_men), women = a.findViewById(R.id.checkbox_show_women);
        // The two clicks trace the rule that one gender is always checked. Men are unchecked
        // first. Unchecking women would then leave none, so men are checked again. The click at
        // 224 unchecks men, so women come back. The result is m=false, fe=true, as asserted at
        // 237.
        men.performClick();
        women.performClick();  // one gender stays checked: men come back
        assertTrue(men.isChecked());
        men.performClick();
        assertTrue(women.isChecked());
        ((CheckBox) a.findViewById(R.id.checkbox_stay_anonymous)).performClick();
        ((CheckBox) a.findViewById(R.id.checkbox_visible)).performClick();
        ((SeekBar) a.findViewById(R.id.seekbar_radius)).setProgress(20);
        ((RangeBar) a.findViewById(R.id.seekbar_ages)).setRangeIndexes(2, 52);
        // Radius progress 20 shows "150 km". Age indexes 2 and 52 map to 20 and 70 (index plus
        // 18), and the top of the range shows as "70+".
        assertEquals("150 km", ((TextView) a.findViewById(R.id.tv_radius)).getText().toString());
        assertEquals("70+", ((TextView) a.findViewById(R.id.tv_age_max)).getText().toString());

        a.onBackPressed();
        // The back press and the full teardown are what send /opt, so the wait starts only
        // afterwards.
        c.pause().stop().destroy();
        waitFor("/opt", () -> StubServer.requests("/opt").contains("ra"));
        JSONObject opt = requests("/opt").getJSONObject(0);
        // The fields are formatted into one string, so a single failure reports every value. av
        // and an reflect the clicked visible and anonymous boxes.
        assertEquals("{av=false, m=false, fe=true, an=true, ra=150, min=20, max=70}",
                String.format("{av=%s, m=%s, fe=%s, an=%s, ra=%s, min=%s, max=%s}", opt.get("av"), opt.get("m"),
                        opt.get("fe"), opt.get("an"), opt.get("ra"), opt.get("min"), opt.get("max")));

        Parcelable[] found = nextLook(a);
        assertEquals(1, found.length);
        // With these filters, only opponent 3002 is returned.
        assertEquals("3002", ((Opponent) found[0]).getId());
    }

    @Test
    public void theLowestRadiusStepFindsWhoIsWithinHalfAKilometre() throws Exception {
        signIn("");
        ActivityController<DiscoveryActivity> c = Robolectric.buildActivity(DiscoveryActivity.class).setup();
        ((SeekBar) c.get().findViewById(R.id.seekbar_radius)).setProgress(0);
        // Progress 0 is the lowest step, shown as "500m".
        assertEquals("500m", ((TextView) c.get().findViewById(R.id.tv_radius)).getText().toString());
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // The lowest step is sent as ra "0", quoted as a string in the JSON body.
        waitFor("/opt", () -> StubServer.requests("/opt").contains("\"ra\":\"0\""));
        Parcelable[] found = nextLook(c.get());
        assertEquals(1, found.length);
        assertEquals("3001", ((Opponent) found[0]).getId());  // Alex, about 360 m away; Sam is 1.2 km away
    }

    /** Follows the LookingActivity that the discovery screen started to MainActivity; returns the people found. */
    private static Parcelable[] nextLook(DiscoveryActivity a) {
        Intent looking = shadowOf(a).getNextStartedActivity();
        assertEquals(LookingActivity.class.getName(), looking.getComponent().getClassName());
        LookingActivity l = Robolectric.buildActivity(LookingActivity.class, looking).setup().get();
        // Advances the looper clock by two seconds before polling for the MainActivity intent.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor("main screen", () -> shadowOf(l).peekNextStartedActivity() != null);
        Intent main = shadowOf(l).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The opponents found are passed to MainActivity as a Parcelable array extra.
        return main.getParcelableArrayExtra("opponents");
    }

    @Test
    public void settingsReachSetAndTheRadiusIsConvertedForOpt() throws Exception {
        // The extra set object starts with al 0, which is why the alert box is unchecked at 278.
        signIn(",\"set\":{\"al\":0}");
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = c.get();
        CheckBox alert = a.findViewById(R.id.checkbox_notif_alert), msgAll = a.findViewById(R.id.checkbox_notif_msg_all);
        assertFalse(alert.isChecked());
        alert.performClick();
        ((CheckBox) a.findViewById(R.id.checkbox_notif_msg)).performClick();  // no messages: none of all either
        assertFalse(msgAll.isChecked());
        a.findViewById(R.id.switch_km_mil).performClick();  // miles

        a.onBackPressed();
        c.pause().stop().destroy();
        waitFor("/set and /opt", () -> StubServer.requests("/set").contains("al") && StubServer.requests("/opt").contains("ra"));
        JSONObject set = requests("/set").getJSONObject(0);
        // al is true after the click, me and mb are false after the message change, and t is 1
        // after the switch to miles.
        assertEquals("true false false 1", set.get("al") + " " + set.get("me") + " " + set.get("mb") + " " + set.get("t"));
        // The radius goes to /opt in the chosen unit: 50 km divided by about 1.609 is about 31.07,
        // sent as "31".
        assertEquals("31", requests("/opt").getJSONObject(0).get("ra"));  // 50 km
        // The intent started on leaving carries newDiscoveryOptions=true, because the radius unit
        // changed.
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("newDiscoveryOptions", false));
    }

    @Test
    public void aUnitSwitchedToMilesAndBackLeavesTheRadius() throws Exception {
        signIn("");
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        c.get().findViewById(R.id.switch_km_mil).performClick();  // miles
        c.get().findViewById(R.id.switch_km_mil).performClick();  // km again
        c.get().onBackPressed();
        // Switching to miles and back is no change, so no intent is started and the radius stays
        // 50.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertEquals(50, PreferencesStore.loadPersonSettings(c.get()).getRadius());
    }

    @Test
    public void logOutAndDeleteReturnToSignIn() throws Exception {
        signIn("");
        // Each pair is the button on the settings screen and the confirm button in the dialog it
        // opens.
        for (int[] ids : new int[][]{{R.id.btn_log_out, R.id.btn_logout}, {R.id.btn_del_user, R.id.btn_delete}}) {
            ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
            c.get().findViewById(ids[0]).performClick();
            Intent dialog = shadowOf(c.get()).getNextStartedActivity();
            // Pausing settings stands in for the dialog covering it. After the dialog finishes,
            // the resume at 316 is when settings must start LogInActivity and finish.
            c.pause();
            // The dialog class is taken from the started intent's component, so one loop handles
            // both dialogs.
            Activity d = Robolectric.buildActivity(Class.forName(dialog.getComponent().getClassName())
                    .asSubclass(Activity.class), dialog).setup().get();
            d.findViewById(ids[1]).performClick();
            assertTrue(d.isFinishing());
            c.resume();
            assertEquals(LogInActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(c.get().isFinishing());
            c.pause().stop().destroy();
        }
    }
}
