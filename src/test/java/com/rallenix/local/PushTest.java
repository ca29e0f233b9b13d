/*
 * Feeds GcmIntentService the extras a push carries and checks what follows. That includes the
 * notifications posted through the shadow NotificationManager and the intents inside their
 * PendingIntents. For a match push shown while the matches tab counts as visible, it checks
 * MatchDialog and the chat it opens. Each test signs in first, and the chat test also stores a
 * list of opponents.
 */
package com.rallenix.local;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rallenix.local.activities.ChatActivity;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.activities.dialogs.MatchDialog;
import com.rallenix.local.helpers.MyApplication;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.services.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: GcmIntentService, the notifications of NotificationHelper and MatchDialog. */
public class PushTest extends AppTest {

    /** Delivers a push as Play services would: the service started with the push's data. */
    private static void push(String title, String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GcmIntentService.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("datetime", "2030-01-01 10:00:00");
        // Builds the service with the push intent and delivers it through onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads every notification posted so far through the shadow NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageFromAKnownOpponentPostsAChatNotificationThatOpensTheChat() {
        signIn();
        // Alex is in the stored matches list, as MatchFragment keeps it.
        Opponent alex = new Opponent();
        alex.setId("3001");
        alex.setFirstName("Alex");
        alex.setAge("29");
        alex.setPhotoUrl("http://img.example/b.png");
        // The list is stored under the signed-in user's id 1001.
        PreferencesStore.saveOpponents(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(alex)), "1001");

        // The body is the sender's id, a | separator, XXX, and then the text; only the text after
        // XXX becomes the content text.
        push("msg", "3001|XXXSee you at eight");

        Notification notification = notifications().get(0);
        assertEquals("See you at eight", shadowOf(notification).getContentText().toString());
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent.
        Intent chat = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The stored opponent supplies the name that goes with id 3001.
        assertEquals("3001 Alex", chat.getStringExtra("fb_id") + " " + chat.getStringExtra("name"));
    }

    @Test
    public void aMatchPushOpensMatchDialog() {
        signIn();
        // A static flag, so it is cleared in finally and later tests see the tab as not visible.
        MyApplication.setMatchFragmentVisible(true); // the matches tab is on screen
        try {
            push("match", "3001");
            Application app = RuntimeEnvironment.getApplication();
            Intent[] started = new Intent[1];
            // The dialog is started from the application context, so it is read from the
            // application's shadow; the one-element array lets the lambda pass the intent out.
            waitFor("MatchDialog", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(MatchDialog.class.getName(), started[0].getComponent().getClassName());
            assertEquals("http://img.example/b.png", started[0].getStringExtra("photo"));
            // The match push also sends a marker string to /chat.
            waitFor("the match marker in /chat", () -> StubServer.requests("/chat").contains("match6t4y8n4f9000"));

            MatchDialog dialog = Robolectric.buildActivity(MatchDialog.class, started[0]).setup().get();
            assertEquals("Alex, 29", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
            // The send button in MatchDialog opens ChatActivity for the matched id.
            dialog.findViewById(R.id.send).performClick();
            Intent chat = shadowOf(dialog).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("3001", chat.getStringExtra("fb_id"));
        } finally {
            MyApplication.setMatchFragmentVisible(false);
        }
    }

    @Test
    public void messageAndSpecialPushesWithoutTheSeparatorAreDropped() {
        signIn();
        push("msg", "3001 See you at eight");
        push("special", "3001 See you at eight");
        // With a space instead of |, neither a msg push nor a special push posts any notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aLikePushInTheBackgroundPostsItsNotification() {
        signIn();
        push("like", "3001");
        // A like push carries only an id and posts the notif_like string, whose tap opens
        // LogInActivity.
        Notification notification = notifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notif_like), shadowOf(notification).getContentText().toString());
        assertEquals(LogInActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
