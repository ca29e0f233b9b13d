/*
 * Covers profile photo slots, the about text and the quiz answers. Photo tests walk from
 * EditUserActivity through AlbumsActivity and PhotosActivity back to a new EditUserActivity using
 * tapRow and pick. Sign-in for the albums goes through the Facebook LoginManager, or through a
 * Google token stored with loginType 1. Edits are queued in the app's shared preferences. flushed
 * replays the queue with UrlBatchQueue, waits until the path was requested and the queue is empty,
 * and returns the stub server's user 1001, whose img and quiz fields the tests assert.
 */
package com.rallenix.local;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.rallenix.local.activities.AlbumsActivity;
import com.rallenix.local.activities.EditUserActivity;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.activities.PhotosActivity;
import com.rallenix.local.activities.UserActivity;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.UrlBatchQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 to 19: own profile, photo editing and picking photos from albums. */
public class OwnProfileTest extends AppTest {

    private static final String A = "http://img.example/a.png", B = "http://img.example/b.png";

    /** Runs the started activity, waits for its list to show rows and taps the row; returns what that started. */
    private static Intent tapRow(Intent started, Class<? extends Activity> type, int row) {
        // The started intent must target the expected screen before it is built.
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, started).setup().get();
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        // The row index is only valid once the list has more than row children.
        waitFor("rows of " + type.getSimpleName(), () -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Albums, then the photos of album row albumRow, then the first photo; back in EditUserActivity. */
    private static EditUserActivity pick(ActivityController<EditUserActivity> edit, int albumRow) {
        // The albums intent was started by the slot click or the edit menu item just before.
        Intent albums = shadowOf(edit.get()).getNextStartedActivity();
        // The editor is paused and stopped while the picker screens run on top of it.
        edit.pause().stop();
        // The inner tapRow returns the photos intent for the album row. The outer one taps photo 0
        // and returns the intent back to the editor.
        Intent back = tapRow(tapRow(albums, AlbumsActivity.class, albumRow), PhotosActivity.class, 0);
        // The old editor is destroyed and a new one is built from the returned intent, which
        // carries the picked photo.
        edit.destroy();
        assertEquals(EditUserActivity.class.getName(), back.getComponent().getClassName());
        return Robolectric.buildActivity(EditUserActivity.class, back).setup().get();
    }

    private static String queued() {
        // The stored string holds = and & as JSON unicode escapes. They are replaced so callers
        // can match plain query text such as "q=0&aw=1".
        return RuntimeEnvironment.getApplication().getSharedPreferences("batch008", 0).getString("url1", "[]")
                .replace("\\u003d", "=").replace("\\u0026", "&");
    }

    /** Replays the request queue as UrlBatchQueue does; Dana's backend user once it is empty. */
    private static JSONObject flushed(String path) throws Exception {
        UrlBatchQueue.sendAllBatchedUrls(RuntimeEnvironment.getApplication());
        // Both conditions are required: a recorded request proves something was sent, and an empty
        // queue proves nothing is left behind.
        waitFor(path, () -> !StubServer.requests(path).equals("[]") && queued().equals("[]"));
        return serverState().getJSONObject("users").getJSONObject("1001");
    }

    @Test
    public void aFacebookAlbumPhotoFillsTheEmptySlotAndReachesImg() throws Exception {
        // Slot 1 starts filled with A and slot 2 is empty.
        signIn(",\"img\":{\"u1\":\"" + A + "\",\"s1\":\"" + A + "\"}");
        System.setProperty("stubs.facebook.account", "dana");
        LoginManager.getInstance().logInWithReadPermissions(null, Collections.singletonList("user_photos"));
        waitFor("Facebook sign-in", () -> AccessToken.getCurrentAccessToken() != null);

        ActivityController<EditUserActivity> edit = Robolectric.buildActivity(EditUserActivity.class).setup();
        edit.get().findViewById(R.id.img2).performClick();
        // Album row 1 ("Trips") yields b.png for slot 2.
        EditUserActivity again = pick(edit, 1);              // "Trips": b.png
        ImageView slot2 = again.findViewById(R.id.img2);
        slot2.performClick();                                 // a filled slot is selected, not refilled
        // An image alpha of 120 marks the selected slot; no picker is started for it.
        assertEquals(120, slot2.getImageAlpha());
        assertNull(shadowOf(again).getNextStartedActivity());
        JSONObject img = flushed("/img").getJSONObject("img");
        // u1 keeps A and u2 gets B.
        assertEquals(A + " " + B, img.getString("u1") + " " + img.getString("u2"));
    }

    @Test
    public void aPicasaAlbumPhotoReplacesTheSelectedOneAndReachesImg() throws Exception {
        signIn(",\"img\":{\"u1\":\"" + A + "\",\"s1\":\"" + A + "\"}");
        LogInActivity.loginType = 1;
        PreferencesStore.setToken(RuntimeEnvironment.getApplication(), GoogleAuthUtil.getToken(RuntimeEnvironment.getApplication(),
                "dana.shore@example.com", "oauth2:https://picasaweb.google.com/data/"));

        ActivityController<EditUserActivity> edit = Robolectric.buildActivity(EditUserActivity.class).setup();
        edit.get().findViewById(R.id.img1).performClick();
        // action_edit on the selected slot 1 opens the albums to replace it.
        edit.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        pick(edit, 1);                                        // "Trips": b.png for the first slot
        JSONObject img = flushed("/img").getJSONObject("img");
        // The small URL s1 is u1 with "/s144" before the file name, so .../b.png becomes
        // .../s144/b.png.
        assertEquals(B + " " + B.replace("/b", "/s144/b"), img.getString("u1") + " " + img.getString("s1"));
    }

    @Test
    public void albumsShowOnceAfterTheScreenIsRecreated() throws Exception {
        signIn("");
        LogInActivity.loginType = 1;
        PreferencesStore.setToken(RuntimeEnvironment.getApplication(), GoogleAuthUtil.getToken(RuntimeEnvironment.getApplication(),
                "dana.shore@example.com", "oauth2:https://picasaweb.google.com/data/"));
        // A num of -1 is passed as the intent extra; no slot index is asserted here.
        ActivityController<AlbumsActivity> c = Robolectric.buildActivity(AlbumsActivity.class, new Intent().putExtra("num", -1)).setup();
        RecyclerView list = c.get().findViewById(R.id.my_recycler_view);
        waitFor("the albums", () -> list.getChildCount() > 1);
        c.recreate();
        // After recreate, the container holds exactly one child, and the new list has as many
        // items as before, so nothing is added twice.
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.container)).getChildCount());
        assertEquals(list.getAdapter().getItemCount(), ((RecyclerView) c.get().findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void photosMadeFirstAndDiscardedReachImgOnPause() throws Exception {
        // Slots 1 and 2 start with A and B.
        signIn(",\"img\":{\"u1\":\"" + A + "\",\"s1\":\"" + A + "\",\"u2\":\"" + B + "\",\"s2\":\"" + B + "\"}");
        ActivityController<EditUserActivity> c = Robolectric.buildActivity(EditUserActivity.class).setup();
        c.get().findViewById(R.id.img2).performClick();
        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_make_first));   // b, a
        c.get().findViewById(R.id.img2).performClick();
        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_discard));      // b
        // The pause is what queues the /img update.
        c.pause();
        JSONObject img = flushed("/img").getJSONObject("img");
        // The bars around u2 make an empty string visible: "||" means the second slot was cleared.
        assertEquals(B + " " + B + " ||", img.getString("u1") + " " + img.getString("s1") + " |" + img.getString("u2") + "|");
    }

    @Test
    public void anEditedAboutIsKept() throws Exception {
        // The about text starts as "Cyclist".
        signIn(",\"img\":{\"ab\":\"Cyclist\"}");
        ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity u = c.get();
        EditText about = u.findViewById(R.id.tv_about);
        assertEquals("Dana, 31", ((TextView) u.findViewById(R.id.tv_name_age)).getText().toString());
        assertEquals("Cyclist", about.getText().toString());
        u.findViewById(R.id.btn_edit_about).performClick();
        about.setText("Likes hills");
        // The IME send action commits the edited text.
        about.onEditorAction(EditorInfo.IME_ACTION_SEND);
        c.pause().stop().destroy();
        assertEquals("Likes hills", flushed("/img").getJSONObject("img").getString("ab"));
        UserActivity reopened = Robolectric.buildActivity(UserActivity.class).setup().get();
        // A new UserActivity shows the edited text, not the seeded one.
        assertEquals("Likes hills", ((TextView) reopened.findViewById(R.id.tv_about)).getText().toString());
    }

    @Test
    public void ownAnswersChangedBySpinnerReachQuiz() throws Exception {
        // Answers start as q0=1 and q1=0.
        signIn(",\"quiz\":{\"q0\":1,\"q1\":0}");
        RecyclerView list = Robolectric.buildActivity(UserActivity.class).setup().get().findViewById(R.id.my_recycler_view);
        // Spinner position 0 stands for answer 1 and position 1 for answer 0, so the seeded q1=0
        // appears as position 1. The wait holds until that binding is shown.
        waitFor("own answers", () -> list.getChildCount() > 1 && spinner(list, 1).getSelectedItemPosition() == 1);
        spinner(list, 0).setSelection(2);                    // q0: skip
        spinner(list, 1).setSelection(0);                    // q1: yes
        spinner(list, 0).setSelection(0);                    // q0: back to yes
        // "q=0&aw=1" is q0 set back to yes.
        waitFor("answers queued", () -> queued().contains("q=0&aw=1"));
        JSONObject quiz = flushed("/quiz").getJSONObject("quiz");
        assertEquals("q0 1, q1 1, of 2", "q0 " + quiz.getInt("q0") + ", q1 " + quiz.getInt("q1") + ", of " + quiz.length());
        // Each of the three setSelection calls sends one /quiz request, and binding the seeded
        // answers sends none.
        assertEquals("the user's three choices alone", 3, new JSONArray(StubServer.requests("/quiz")).length());
    }

    private static Spinner spinner(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.spinner);
    }
}
