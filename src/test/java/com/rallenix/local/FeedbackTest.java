/*
 * Drives RateDialog. rate() sets fewer than five stars, fills the title and description and taps
 * send. Five stars open the store page instead. Delivered feedback is read from the stub server
 * state, where the title is stored with the rating appended. The offline test stops the server so
 * that two submissions fall into the app's shared-preferences queue. It then restarts the server,
 * waits and rates once more, expecting the queued items to arrive in their original order.
 */
package com.rallenix.local;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.rallenix.local.activities.dialogs.RateDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating the app (RateDialog) and the request queue that keeps feedback sent while offline. */
public class FeedbackTest extends AppTest {

    @Test
    public void threeStarsWithTextReachFeed() throws Exception {
        signIn();
        RateDialog rate = rate(3, "Slow app");
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isFinishing());
        // The raw state string is polled first; it is parsed as JSON only once the title appears
        // in it.
        waitFor("/feed", () -> StubServer.state().contains("Slow app"));
        JSONArray feedback = serverState().getJSONArray("feedback");
        // The float rating 3 is stored as "3.0" in brackets after the title, under "ti". The
        // description from rate() is under "de".
        assertEquals("Slow app (3.0)", feedback.getJSONObject(0).getString("ti"));
        assertEquals("Cards load late", feedback.getJSONObject(0).getString("de"));
    }

    @Test
    public void fiveStarsOpenTheStoreInsteadOfTheForm() {
        // No sign-in is done here, because five stars only start the store intent and never reach
        // the form.
        RateDialog rate = Robolectric.buildActivity(RateDialog.class).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals("market://details?id=com.rallenix.local", shadowOf(rate).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, rate.findViewById(R.id.btn_send).getVisibility());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void feedbackThatFailedIsReplayedInOrderOnceTheServerAnswers() throws Exception {
        signIn();
        // With the server down, the sends fail and both ratings should end up in the queue read by
        // queue().
        StubServer.stop();
        rate(1, "First");
        waitFor("the first queued", () -> queue().contains("First"));
        rate(2, "Second");
        waitFor("the second queued", () -> queue().contains("Second"));
        StubServer.start(new File("stubs/data.json"));
        signIn();
        Thread.sleep(4100);  // the queue goes out with a request, at most once in 4 seconds
        // The third rating is the request the queue goes out with. It is sent after the wait so
        // that the interval has passed.
        rate(3, "Third");
        // "[]" is both the default for a missing key and an empty array, so either means the queue
        // was drained.
        waitFor("the queue replayed", () -> queue().equals("[]"));
        String feedback = serverState().getJSONArray("feedback").toString();
        // Index 0 of the array string is "[", so a positive index means "First" is present. The
        // comparison then requires it to precede "Second".
        assertTrue(feedback, feedback.indexOf("First") > 0 && feedback.indexOf("First") < feedback.indexOf("Second"));
    }

    /** Rates the app with fewer than 5 stars and sends the form. */
    private static RateDialog rate(float stars, String title) {
        RateDialog rate = Robolectric.buildActivity(RateDialog.class).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(stars);
        // Below five stars the title field must be visible; this check fails early if the form did
        // not open.
        assertEquals(View.VISIBLE, rate.findViewById(R.id.til_title).getVisibility());
        ((EditText) rate.findViewById(R.id.et_title)).setText(title);
        ((EditText) rate.findViewById(R.id.et_desc)).setText("Cards load late");
        rate.findViewById(R.id.btn_send).performClick();
        return rate;
    }

    /** The queued request URLs as the app keeps them. */
    private static String queue() {
        // Returns "[]" when nothing has been stored under the key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("batch008", 0).getString("url1", "[]");
    }
}
