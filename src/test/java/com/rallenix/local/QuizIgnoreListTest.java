/*
 * Exercises QuizActivity and IgnoreListActivity through taps, synthetic swipes and the back key,
 * idling the looper after each step so card animations finish. The quiz tests follow the current
 * question through the tv_num2 counter. Quiz answers reach the stub only once UrlBatchQueue
 * flushes its batch, and the stored state is then read through serverState. The ignore-list tests
 * sign in with an extra JSON fragment, or not at all, and wait for rows or the placeholder.
 */
package com.rallenix.local;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallenix.local.activities.IgnoreListActivity;
import com.rallenix.local.activities.LookingActivity;
import com.rallenix.local.activities.QuizActivity;
import com.rallenix.local.activities.dialogs.QuizDialog;
import com.rallenix.local.helpers.UrlBatchQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 16: the quiz and the ignore list. */
public class QuizIgnoreListTest extends AppTest {

    private static void tap(View v) {
        v.performClick();
        // Idles one second after the click so the card's fly-out animation finishes before the
        // next step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void swipe(View card, int dx) {
        // A down and an up 100 ms apart with no move between them, dx apart in x at y 400; a
        // negative dx is a swipe to the left.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void quizAnswersReachQuizThenDiscovery() throws Exception {
        // The fragment passed to signIn is empty, so user 1001 gets no extra fields.
        signIn("");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("show_dialog", false);
        ActivityController<QuizActivity> c = Robolectric.buildActivity(QuizActivity.class, start).setup();
        QuizActivity q = c.get();
        tap(q.findViewById(R.id.btn_next));                  // the help card
        assertEquals("1/16", ((TextView) q.findViewById(R.id.tv_num2)).getText().toString());
        tap(q.findViewById(R.id.btn_yes));                   // q0 yes
        swipe(q.findViewById(R.id.card3), -400);             // q1 no
        tap(q.findViewById(R.id.btn_back));
        tap(q.findViewById(R.id.btn_back));                  // back to q0
        assertEquals("1/16", ((TextView) q.findViewById(R.id.tv_num2)).getText().toString());
        tap(q.findViewById(R.id.btn_no));                    // q0 no
        // After q0 is answered the quiz is on its second question, and fifteen taps on next pass
        // every remaining question, which ends the quiz.
        for (int n = 1; n < 16; n++) tap(q.findViewById(R.id.btn_next));

        Intent next = shadowOf(q).getNextStartedActivity();
        assertEquals(LookingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(q.isFinishing());
        c.pause().stop().destroy();
        // Flushes the batched answers at once instead of waiting for the queue's own send.
        UrlBatchQueue.sendAllBatchedUrls(RuntimeEnvironment.getApplication());
        // Splitting on aw gives four pieces when the recorded /quiz text holds aw three times.
        waitFor("/quiz", () -> StubServer.requests("/quiz").split("aw").length == 4);
        // Only q0 and q1 are stored, both 0: q0's later no replaced its yes, and the questions
        // passed over with next left nothing.
        assertEquals("{\"q0\":0,\"q1\":0}", serverState().getJSONObject("users").getJSONObject("1001").getJSONObject("quiz").toString());
    }

    @Test
    public void aSecondTapOnNextDuringTheFlyOutSkipsNoQuestion() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("show_dialog", false);
        QuizActivity q = Robolectric.buildActivity(QuizActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first click has no idle after it, so the help card is still flying when the second
        // tap lands; the counter must still read 1/16.
        q.findViewById(R.id.btn_next).performClick();
        tap(q.findViewById(R.id.btn_next));                  // while the help card flies off
        assertEquals("1/16", ((TextView) q.findViewById(R.id.tv_num2)).getText().toString());
    }

    /** Back opens QuizDialog's exit form; tapping button closes it and the quiz comes back. */
    private static Intent exitDialog(ActivityController<QuizActivity> c, int button) {
        // Back starts QuizDialog; the quiz is paused while the dialog is on top and resumed after
        // it finishes, as on a device.
        c.get().onBackPressed();
        Intent dialog = shadowOf(c.get()).getNextStartedActivity();
        c.pause();
        QuizDialog d = Robolectric.buildActivity(QuizDialog.class, dialog).setup().get();
        d.findViewById(button).performClick();
        assertTrue(d.isFinishing());
        c.resume();
        // Returns whatever the quiz started after resuming, or null if it started nothing.
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void theExitDialogSkipsBackToTheQuizOrLeavesForDiscovery() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("show_dialog", false);
        ActivityController<QuizActivity> c = Robolectric.buildActivity(QuizActivity.class, start).setup();
        // setup alone starts no activity, so a later non-null result comes from the dialog's
        // button.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // Skip returns to the quiz without starting anything.
        assertNull(exitDialog(c, R.id.btn_skip));
        // Sure starts LookingActivity and finishes the quiz.
        assertEquals(LookingActivity.class.getName(), exitDialog(c, R.id.btn_sure).getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void unIgnoringRemovesTheRowAndTheServersIgnore() throws Exception {
        // The fragment adds an ignores array with 3001 and 3002 to user 1001.
        signIn(",\"ignores\":[\"3001\",\"3002\"]");
        IgnoreListActivity a = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        waitFor("two rows", () -> list.getChildCount() == 2);
        assertEquals("Alex, 29", ((TextView) list.getChildAt(0).findViewById(R.id.mNameAndAge)).getText().toString());
        View close = list.getChildAt(0).findViewById(R.id.img_x);
        close.performClick();
        // The second tap comes while the row is still being removed; the checks below require that
        // only 3001 is removed and exactly one row is left.
        close.performClick();                                // tapped again while the row goes
        waitFor("/removeignore", () -> StubServer.requests("/removeignore").contains("3001"));
        waitFor("one row", () -> list.getAdapter().getItemCount() == 1);
        // The stub now keeps only 3002 among user 1001's ignores.
        assertEquals("[\"3002\"]", serverState().getJSONObject("users").getJSONObject("1001").getJSONArray("ignores").toString());
    }

    @Test
    public void anIgnoreListTheServerRefusesEndsInThePlaceholder() {
        IgnoreListActivity a = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();  // nobody signed in
        waitFor("the placeholder", () -> a.findViewById(R.id.tv_no_ignores).getVisibility() == View.VISIBLE);
        // Once the refused request ends, the progress bar is hidden as well.
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
    }
}
