/*
 * Drives the path from sign-in to the cards under Robolectric against StubServer. Each test seeds
 * the stub backend, plants or withholds a GPS fix, and builds LookingActivity with the intent
 * LogInActivity would send. It then waits for the intent LookingActivity starts and builds
 * MainActivity from it. Cards, tabs, drawer rows and like/dislike controls are exercised there.
 * The requests the stub recorded for a path are read back as a JSON array and checked by index.
 * The tests seed the stub and plant the fix before calling looking(), because setup already runs
 * the activity's lifecycle.
 */
package com.rallenix.local;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.rallenix.local.activities.DiscoveryActivity;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.activities.LookingActivity;
import com.rallenix.local.activities.MainActivity;
import com.rallenix.local.activities.MapActivity;
import com.rallenix.local.activities.SettingsActivity;
import com.rallenix.local.activities.UserActivity;
import com.rallenix.local.activities.dialogs.DirectionDialog;
import com.rallenix.local.activities.dialogs.ExplainsDialog;
import com.rallenix.local.activities.dialogs.RateDialog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.objects.Person;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-6: LookingActivity locates and syncs, MainActivity shows the people, ViewFragment rates them. */
public class PeopleTest extends AppTest {

    /** Dana (Facebook 1001) as a user the backend already knows, last seen in Berlin. */
    private static final String DANA = "{\"i\":\"1001\",\"f\":\"Dana\",\"l\":\"Shore\",\"g\":\"female\",\"a\":\"31\",\"la\":52.52,\"lo\":13.405}";

    /** A fresh GPS fix in Berlin, where Alex, Sam and Kim (3001-3003) live. */
    private static void gpsFix() {
        // The timestamp is the current wall-clock time, and the 52.52 latitude is the value the
        // tests later expect in the /sync request's la parameter.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow hands this location back from getLastKnownLocation for the GPS
        // provider for the rest of the test, so a second looking() in the same test sees the same
        // fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** LookingActivity as LogInActivity starts it for Dana. */
    private static LookingActivity looking() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookingActivity.class);
        // Arguments are positional; id 1001 is the id in DANA, which is what lets seeded tests
        // treat this user as one the stub already has.
        intent.putExtra("person", new Person("1001", "female", "Dana", "Shore", "dana.shore@example.com", "31", "tp-1001"));
        // setup() drives create, start, resume and visible, so whatever the activity begins in
        // those callbacks is already running when this returns; handedOver waits for the outcome.
        return Robolectric.buildActivity(LookingActivity.class, intent).setup().get();
    }

    /** Waits for LookingActivity to hand the people found over to MainActivity. */
    private static Intent handedOver(LookingActivity looking) {
        // peekNextStartedActivity leaves the intent in place so the condition can be polled
        // repeatedly; the following getNextStartedActivity consumes it.
        waitFor("MainActivity", () -> shadowOf(looking).peekNextStartedActivity() != null);
        return shadowOf(looking).getNextStartedActivity();
    }

    private static ActivityController<MainActivity> main(LookingActivity looking) {
        // The started intent is reused unchanged, so MainActivity receives exactly the extras
        // LookingActivity put in for the people it found.
        return Robolectric.buildActivity(MainActivity.class, handedOver(looking)).setup();
    }

    private static String text(View view) {
        // Unchecked cast; passing a view that is not a TextView throws ClassCastException.
        return ((TextView) view).getText().toString();
    }

    private static JSONObject request(String path, int n) throws JSONException {
        // StubServer.requests gives the recorded parameters of every request to path as JSON array
        // text; n is a 0-based index in recorded order, and an index past the end throws
        // JSONException.
        return new JSONArray(StubServer.requests(path)).getJSONObject(n);
    }

    private static int count(String path) {
        try {
            // Used inside waitFor conditions, so the checked JSONException is rethrown as
            // AssertionError rather than declared.
            return new JSONArray(StubServer.requests(path)).length();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** People P01 to Pn, nearer to Dana than Alex, Sam and Kim. */
    private static void seedPeople(int n) {
        // For x = 3 this seeds id 4003, name P03 (from %02d) and a latitude of about 52.5203; each
        // step of 0.0001 puts the next person slightly further north of the fix.
        for (int x = 1; x <= n; x++)
            StubServer.seedUser(String.format("{\"i\":\"%d\",\"f\":\"P%02d\",\"a\":\"30\",\"g\":\"male\",\"la\":%s,\"lo\":13.405,"
                    + "\"img\":{\"u1\":\"http://img.example/pic.jpg\"}}", 4000 + x, x, 52.52 + x * 0.0001));
    }

    private static void dislike(MainActivity main, int cards) {
        for (int x = 0; x < cards; x++) {
            // The looper is idled one second after every click so posted animation and callbacks
            // for one card finish before the next click.
            main.findViewById(R.id.btn_dislike).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** What the activity started last: an activity's class name, or the intent's action. */
    private static String opened(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null when nothing was started. An explicit intent yields its component's class name, and
        // an implicit one, such as the chooser, yields its action. The call consumes the intent,
        // so each call only sees what was started since the last call.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void syncedUserSeesTheCardsOfPeopleNearbyAndTheMainScreenOpensItsScreens() throws Exception {
        StubServer.seedUser(DANA);
        gpsFix();
        // Runs the whole flow in one expression: LookingActivity syncs and hands over, and
        // MainActivity is set up with the handed-over intent.
        ActivityController<MainActivity> controller = main(looking());
        MainActivity main = controller.get();
        // la is compared as a string, the fix's latitude as the stub recorded it.
        assertEquals("52.52", request("/sync", 0).getString("la"));
        // The first three cards carry users 3001 to 3003 from the stub data, each shown as name,
        // comma and age.
        assertEquals("Alex, 29", text(main.findViewById(R.id.text1)));
        assertEquals("Sam, 31", text(main.findViewById(R.id.text2)));
        assertEquals("Kim, 26", text(main.findViewById(R.id.text3)));

        // The tab layout's first child is the strip with one view per tab, so child 1 is the
        // second tab; clicking it must move the ViewPager to page 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        tabs.getChildAt(0).performClick();
        // Back on page 0, tapping the first card's match view must start ExplainsDialog.
        main.findViewById(R.id.match1).performClick();
        assertEquals(ExplainsDialog.class.getName(), opened(main));

        ListView drawer = main.findViewById(R.id.navdrawer);
        // getView(0, null, drawer) builds row 0 directly from the adapter, so its name text can be
        // read without laying the list out.
        assertEquals("Dana", text(drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.textViewName)));
        // Expected launch for drawer positions 0 to 6. Position 4 expects the action of an
        // implicit chooser intent, and position 5 expects null because that row starts nothing.
        String[] opens = {UserActivity.class.getName(), DiscoveryActivity.class.getName(), SettingsActivity.class.getName(),
                MapActivity.class.getName(), Intent.ACTION_CHOOSER, null, RateDialog.class.getName()};
        for (int position = 0; position < opens.length; position++) {
            // With a null view, performItemClick just calls the list's item click listener, using
            // the position as both position and id.
            drawer.performItemClick(null, position, position);
            assertEquals("drawer row " + position, opens[position], opened(main));
        }
        // Takes the activity down through pause, stop and destroy in lifecycle order.
        controller.pause().stop().destroy();
    }

    @Test
    public void aLikeByButtonOrBySwipeReachesTheServer() throws Exception {
        StubServer.seedUser(DANA);
        gpsFix();
        ActivityController<MainActivity> controller = main(looking());
        MainActivity main = controller.get();
        // The first like explains the gesture first; the card flies when the dialog closes.
        main.findViewById(R.id.btn_like).performClick();
        // The first like starts DirectionDialog instead of rating at once.
        Intent explain = shadowOf(main).getNextStartedActivity();
        assertEquals(DirectionDialog.class.getName(), explain.getComponent().getClassName());
        DirectionDialog dialog = Robolectric.buildActivity(DirectionDialog.class, explain).setup().get();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        // Pausing and resuming MainActivity stands for the dialog covering the screen and then
        // leaving it; the idle afterwards lets the card's flight run.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Sam's card is on top now: a swipe to the right likes her, no dialog this time.
        View card = main.findViewById(R.id.card2);
        // All three events use the same down time and event time t. x goes 100, 250, 400 at y 200,
        // a 300-pixel drag to the right, which the card takes as a like.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 400}})
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 200, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Null here proves the second like started no dialog.
        assertEquals(null, opened(main));
        assertEquals("Kim, 26", text(main.findViewById(R.id.text3)));
        // UrlBatchQueue sends at most once in 4 s; leaving the screen sends what waits.
        Thread.sleep(4100);
        controller.pause().stop();
        // Waits until both ratings arrive. Index 0 is card 3001, liked by button, and index 1 is
        // card 3002, liked by swipe; r is 2 for both likes.
        waitFor("two ratings", () -> count("/rate") == 2);
        assertEquals("3001 2", request("/rate", 0).getString("o") + " " + request("/rate", 0).getString("r"));
        assertEquals("3002 2", request("/rate", 1).getString("o") + " " + request("/rate", 1).getString("r"));
        controller.destroy();
    }

    @Test
    public void aNewUsersFacebookPhotosReachImg() throws Exception {
        LogInActivity.loginType = 0;  // as a Facebook sign-in leaves it
        // Chooses the stubbed Facebook account through a system property before the flow asks for
        // albums.
        System.setProperty("stubs.facebook.account", "dana");
        AccessToken.setCurrentAccessToken(new AccessToken("dana"));
        gpsFix();
        // DANA is not seeded, so user 1001 is new to the stub; the photos are sent to /img before
        // the hand-over that this call waits for.
        handedOver(looking());
        // The "Profile Pictures" album's photos: source as u1.., picture as s1.., blanks as " ".
        JSONObject img = request("/img", 0);
        assertEquals("http://img.example/a.png", img.getString("u1"));
        assertEquals("http://img.example/b.png", img.getString("u2"));
        assertEquals(" ", img.getString("u3"));
        assertEquals("http://img.example/a.png", img.getString("s1"));
    }

    @Test
    public void aNewUsersProfileAlbumIsFoundBehindAnotherAndWithoutOneNoPhotosAreSent() throws Exception {
        // Restarts the stub with albums.json as its data in place of the default file.
        StubServer.start(new File("src/test/resources/albums.json"));
        gpsFix();
        LogInActivity.loginType = 1;  // as a Google sign-in leaves it
        // Stores a token for the Picasa scope as a Google sign-in would, so the album lookup has
        // one to use.
        PreferencesStore.setToken(RuntimeEnvironment.getApplication(), GoogleAuthUtil.getToken(RuntimeEnvironment.getApplication(),
                "dana.shore@example.com", "oauth2:https://picasaweb.google.com/data/"));
        handedOver(looking());              // the Picasa profile album comes after "Trips", which has no type
        assertEquals("http://img.example/a.png", request("/img", 0).getString("u1"));

        StubServer.reset();                 // Dana is new again; her Facebook albums hold no "Profile Pictures"
        LogInActivity.loginType = 0;
        AccessToken.setCurrentAccessToken(new AccessToken("dana"));
        handedOver(looking());
        // A count of zero means no /img request went out at all, not even an empty one.
        assertEquals(0, count("/img"));
    }

    @Test
    public void serverErrorsEndInTheErrorTextAndTryAgainGoesOn() throws Exception {
        gpsFix();
        // With the stub stopped, the sync cannot connect, so the error text and the try-again
        // button appear.
        StubServer.stop();
        LookingActivity looking = looking();
        View tryAgain = looking.findViewById(R.id.btn_try_again);
        waitFor("the error", () -> tryAgain.getVisibility() == View.VISIBLE);
        assertEquals("Server error (SYNC-CON)", text(looking.findViewById(R.id.tv_looking)));
        StubServer.start(new File("stubs/data.json"));
        // Seeded after the restart, so the user exists in the data the new instance loaded.
        StubServer.seedUser(DANA);
        tryAgain.performClick();
        // The button hides as soon as it is clicked, before the retry has finished.
        assertEquals(View.GONE, tryAgain.getVisibility());
        handedOver(looking);
    }

    @Test
    @Config(qualifiers = "en")  // no country to fall back on either
    public void aNewUserWithoutAFixIsAskedForOneAndTryAgainUsesItOnceItComes() throws Exception {
        // No fix is planted, and idling seven seconds of looper time lets the wait for a location
        // run out.
        LookingActivity looking = looking();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        View tryAgain = looking.findViewById(R.id.btn_try_again);
        waitFor("the no-location text", () -> tryAgain.getVisibility() == View.VISIBLE);
        assertEquals("Please turn on location (GPS).", text(looking.findViewById(R.id.tv_looking)));
        gpsFix();
        tryAgain.performClick();
        handedOver(looking);
        // Index 1 is the retry's /sync request, which carries the fix planted after the first
        // attempt.
        assertEquals("52.52", request("/sync", 1).getString("la"));
    }

    @Test
    public void withoutAFixTheServersLastLocationIsUsedAndASavedTravelLocationWinsOverTheFix() throws Exception {
        StubServer.seedUser(DANA);
        // No fix comes within LocationFinder's 7 s: sync without a location, look where the server last saw Dana.
        LookingActivity looking = looking();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        handedOver(looking);
        // has() rather than getString, because a sync without a location leaves the la key out
        // entirely.
        assertFalse(request("/sync", 0).has("la"));
        assertEquals("52.52", request("/look", 0).getString("la"));

        gpsFix();
        // Saved with a label, which the next LookingActivity shows in parentheses in tv_saved_loc.
        PreferencesStore.saveActiveLocation(RuntimeEnvironment.getApplication(), 48.8566, 2.3522, "Paris");
        looking = looking();
        assertTrue(text(looking.findViewById(R.id.tv_saved_loc)).endsWith("(Paris)"));
        handedOver(looking);
        // The second /sync request carries 48.8566, the saved latitude, not the fix's 52.52.
        assertEquals("48.8566", request("/sync", 1).getString("la"));
    }

    @Test
    public void thePageThatComesAfterTheLastCardIsShownAndARotationGoesOnToTheNextPage() throws Exception {
        StubServer.seedUser(DANA);
        // Twenty-five extra people, all nearer than 3001 to 3003, make the results fill more than
        // one page.
        seedPeople(25);
        gpsFix();
        // Marks the first rating as done beforehand, so the dislikes below run without the
        // explaining dialog the like test meets.
        PreferencesStore.setFirstRateDone(RuntimeEnvironment.getApplication(), 3);
        ActivityController<MainActivity> controller = main(looking());
        // The second page is asked for at the third card; the server answers only after the tenth.
        synchronized (ReflectionHelpers.getField(System.getProperties().get("stubserver.instance"), "backend")) {
            dislike(controller.get(), 10);
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.card_msg).getVisibility());
        }
        waitFor("the second page", () -> {
            // Each poll idles the looper so the page's arrival, posted to the main thread, can
            // hide the message.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return controller.get().findViewById(R.id.card_msg).getVisibility() == View.GONE;
        });
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.card1).getVisibility());
        // recreate() destroys and rebuilds the activity as a rotation does; two dislikes
        // afterwards must still ask for the next page.
        controller.recreate();
        dislike(controller.get(), 2);
        waitFor("the third page", () -> count("/look") == 3);
        // The third /look request carries p = 3.
        assertEquals("3", request("/look", 2).getString("p"));
        controller.pause().stop().destroy();
    }
}
