package com.rallenix.local;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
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

/** Travel: MapActivity with user 1001 in Berlin and one saved place, Paris. */
public class MapTest extends AppTest {

    @Test
    public void aNewPlaceTappedOnTheMapIsSavedAndPeopleAreLookedUpThere() throws Exception {
        MapActivity map = openMap();
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.map2).getView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.getWidth() / 2f + 100, mapView.getHeight() / 2f - 50, 0));
        ShadowLooper.idleMainLooper();
        map.findViewById(R.id.btn_save).performClick();
        waitFor("/saveloc", () -> StubServer.requests("/saveloc").length() > 2);
        JSONObject saved = new JSONArray(StubServer.requests("/saveloc")).getJSONObject(0);
        assertTrue(saved.toString(), saved.getDouble("la") > 52.55 && saved.getDouble("lo") > 13.45);
        JSONObject look = peopleLookedUpAfter(map);
        assertEquals(saved.getString("la"), look.getString("la"));
        assertEquals(saved.getString("lo"), look.getString("lo"));
    }

    @Test
    public void aSavedPlacePickedFromTheListIsNotSavedAgain() throws Exception {
        MapActivity map = openMap();
        RecyclerView places = map.findViewById(R.id.r_view_loactions);
        assertEquals("Paris", ((TextView) places.getChildAt(1).findViewById(R.id.tv_location)).getText().toString());
        places.getChildAt(1).performClick();
        map.findViewById(R.id.btn_save).performClick();
        assertEquals("48.85", peopleLookedUpAfter(map).getString("la"));
        assertEquals("[]", StubServer.requests("/saveloc"));
    }

    @Test
    public void saveOnAMapOpenedAgainBeforeItIsReadyDoesNothing() {
        openMap();                                            // its marker is placed
        ActivityController<MapActivity> again = Robolectric.buildActivity(MapActivity.class).create().start().resume();
        again.get().findViewById(R.id.btn_save).performClick();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    /** Opens the map on its first visit (MapDialog) and waits for the saved places. */
    private static MapActivity openMap() {
        signIn();
        StubServer.seedUser("{\"i\":\"1001\",\"k\":\"k1001\",\"la\":52.52,\"lo\":13.405,\"locations\":[{\"ad\":\"Paris\",\"la\":48.85,\"lo\":2.35}]}");
        ReflectionHelpers.setStaticField(MapActivity.class, "mapDialogShown", false);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals(MapDialog.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        RecyclerView places = map.findViewById(R.id.r_view_loactions);
        waitFor("the saved places", () -> places.getChildCount() == 2);
        return map;
    }

    /** Follows the map's LookingActivity to MainActivity and returns the /look it sent. */
    private static JSONObject peopleLookedUpAfter(MapActivity map) throws Exception {
        LookingActivity looking = Robolectric.buildActivity(LookingActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor("MainActivity", () -> shadowOf(looking).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(looking).getNextStartedActivity().getComponent().getClassName());
        JSONArray looks = new JSONArray(StubServer.requests("/look"));
        return looks.getJSONObject(looks.length() - 1);
    }
}
