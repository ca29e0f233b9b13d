/*
 * openMap seeds the stub user with a position and a saved-places list. It resets MapActivity's
 * static mapDialogShown so the first-visit MapDialog starts again, and waits until the places list
 * has more than one row. Tests pick a place by tapping the map or a list row and then press save.
 * peopleLookedUpAfter follows the started LookingActivity to MainActivity and returns the latest
 * /look body, so its coordinates can be compared with the pick. Other tests cover save on a map
 * that is not set up yet, and the row highlight after scrolling.
 */
package com.rallenix.local;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallenix.local.activities.LookingActivity;
import com.rallenix.local.activities.MainActivity;
import com.rallenix.local.activities.MapActivity;
import com.rallenix.local.activities.dialogs.MapDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Travel: MapActivity with user 1001 in Berlin and saved places, first Paris. */
public class MapTest extends AppTest {

    /**
     * Saved-place JSON uses "ad" for the label, "la" for latitude and "lo" for longitude.
     */
    private static final String PARIS = "{\"ad\":\"Paris\",\"la\":48.85,\"lo\":2.35}";

    @Test
    public void aNewPlaceTappedOnTheMapIsSavedAndPeopleAreLookedUpThere() throws Exception {
        MapActivity map = openMap(PARIS);
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.map2).getView();
        // The tap is 100 px right of and 50 px above the view's centre. The check at 369 expects
        // it to land north-east of the seeded position (52.52, 13.405).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.getWidth() / 2f + 100, mapView.getHeight() / 2f - 50, 0));
        // Runs the queued touch handling before save is pressed.
        ShadowLooper.idleMainLooper();
        map.findViewById(R.id.btn_save).performClick();
        // "[]" has length 2, so a longer string means at least one /saveloc body was recorded.
        waitFor("/saveloc", () -> StubServer.requests("/saveloc").length() > 2);
        JSONObject saved = new JSONArray(StubServer.requests("/saveloc")).getJSONObject(0);
        assertTrue(saved.toString(), saved.getDouble("la") > 52.55 && saved.getDouble("lo") > 13.45);
        JSONObject look = peopleLookedUpAfter(map);
        // Compared as strings, so the lookup must use exactly the saved coordinates.
        assertEquals(saved.getString("la"), look.getString("la"));
        assertEquals(saved.getString("lo"), look.getString("lo"));
    }

    @Test
    public void aSavedPlacePickedFromTheListIsNotSavedAgain() throws Exception {
        MapActivity map = openMap(PARIS);
        RecyclerView places = map.findViewById(R.id.r_view_loactions);
        // Child 1 is the first saved place, Paris; child 0 is a row that comes before the saved
        // places.
        assertEquals("Paris", ((TextView) places.getChildAt(1).findViewById(R.id.tv_location)).getText().toString());
        places.getChildAt(1).performClick();
        map.findViewById(R.id.btn_save).performClick();
        assertEquals("48.85", peopleLookedUpAfter(map).getString("la"));
        // Picking an already saved place sends no /saveloc request.
        assertEquals("[]", StubServer.requests("/saveloc"));
    }

    @Test
    public void saveOnAMapOpenedAgainBeforeItIsReadyDoesNothing() {
        openMap(PARIS);                                       // its marker is placed
        // This second screen is only driven to resume and not through setup. Save on it must start
        // nothing.
        ActivityController<MapActivity> again = Robolectric.buildActivity(MapActivity.class).create().start().resume();
        again.get().findViewById(R.id.btn_save).performClick();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void aPlacePickedStaysTheHighlightedOneAsTheListScrolls() {
        // Seven places after Paris, the last where Dana is: its row is highlighted but off-screen.
        StringBuilder places = new StringBuilder(PARIS);
        // Adds six places, "Place 2" to "Place 7", with latitudes 42 to 47 (for example, n=2
        // appends la 42). With Paris and Home there are eight places, and Home is adapter row 8.
        for (int n = 2; n <= 7; n++) places.append(",{\"ad\":\"Place ").append(n).append("\",\"la\":4").append(n).append(",\"lo\":2}");
        MapActivity map = openMap(places.append(",{\"ad\":\"Home\",\"la\":52.52,\"lo\":13.405}").toString());
        RecyclerView list = map.findViewById(R.id.r_view_loactions);
        list.getChildAt(1).performClick();                   // Paris
        // Scrolling to row 8 binds Home's row, possibly into a recycled view; idling lets the
        // layout run.
        list.scrollToPosition(8);
        ShadowLooper.idleMainLooper();
        // A left margin of 40 marks a row that is not picked, while the picked row has 0.
        assertEquals(40, leftMargin(list, 8));                // Home drawn as not picked
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, leftMargin(list, 1));                 // Paris drawn full width, picked
        assertEquals(40, leftMargin(list, 0));
    }

    private static int leftMargin(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // scroll and idle first.
        return ((ViewGroup.MarginLayoutParams) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.main_lin).getLayoutParams()).leftMargin;
    }

    /** Opens the map on its first visit (MapDialog) with Dana's saved places and waits for them. */
    private static MapActivity openMap(String saved) {
        signIn();
        // User 1001 is seeded at 52.52, 13.405, with the given JSON objects as its saved
        // locations.
        StubServer.seedUser("{\"i\":\"1001\",\"k\":\"k1001\",\"la\":52.52,\"lo\":13.405,\"locations\":[" + saved + "]}");
        // Reset so this visit counts as the first and starts MapDialog, asserted below.
        ReflectionHelpers.setStaticField(MapActivity.class, "mapDialogShown", false);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals(MapDialog.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        RecyclerView places = map.findViewById(R.id.r_view_loactions);
        waitFor("the saved places", () -> places.getChildCount() > 1);
        return map;
    }

    /** Follows the map's LookingActivity to MainActivity and returns the /look it sent. */
    private static JSONObject peopleLookedUpAfter(MapActivity map) throws Exception {
        LookingActivity looking = Robolectric.buildActivity(LookingActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor("MainActivity", () -> shadowOf(looking).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(looking).getNextStartedActivity().getComponent().getClassName());
        JSONArray looks = new JSONArray(StubServer.requests("/look"));
        // The last element is the most recent /look, the one sent after the pick.
        return looks.getJSONObject(looks.length() - 1);
    }
}
