/*
 * Drives the chat screens against the stub servers. Helpers seed users 5001 and 5002, store 5001
 * as signed in, open ChatActivity with the extras of a matches row, and start the ChatService that
 * the activity asked for. Tests check the outcome on the server side through StubServer's records
 * of XMPP traffic and HTTP requests, and on the app side through the texts the views show.
 * closeChat tears down what a test left in the fields and waits for the static connection state to
 * return to 0, so it does not leak into the next test.
 */
package com.rallenix.local;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenix.local.activities.ChatActivity;
import com.rallenix.local.activities.MainActivity;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.objects.Person;
import com.rallenix.local.services.ChatService;
import com.rallenix.local.services.ChatConnection;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Matches (job 10), chat (job 11) and the chat connection (job 24). */
public class ChatTest extends AppTest {

    /**
     * openChat and connect set these fields, and closeChat reads them after each test. A test that
     * tears them down itself sets them to null.
     */
    private ActivityController<ChatActivity> chat;
    private ServiceController<ChatService> service;

    @After
    public void closeChat() {
        if (chat != null) chat.pause().stop().destroy();
        if (service != null) {
            service.destroy();
            // ChatConnection.connectionState is static, so without this wait the next test could
            // see this test's state. The tests treat 0 as disconnected and 2 as logged in.
            waitFor("the chat connection to close", () -> ChatConnection.connectionState == 0);
        }
    }

    /** Me (5001) and Ann (5002) like each other; Me is signed in with the k the backend gave, returned. */
    private static String signInWithMatch() {
        // seedUser returns the key the backend gave 5001, and that key is what the app must later
        // present.
        String k = StubServer.seedUser("{\"i\":\"5001\",\"f\":\"Me\",\"a\":\"30\",\"g\":\"male\",\"ratings\":{\"5002\":2}}");
        StubServer.seedUser("{\"i\":\"5002\",\"f\":\"Ann\",\"a\":\"27\",\"g\":\"female\",\"ratings\":{\"5001\":2}}");
        Context c = RuntimeEnvironment.getApplication();
        Person me = PreferencesStore.loadNotificationSettings(c);
        me.setId("5001");
        me.setKey(k);
        PreferencesStore.savePerson(c, me);
        PreferencesStore.saveNotificationSettings(c, me);
        return k;
    }

    /** Opens the chat with Ann as a tap on her row in the matches list does. */
    private ChatActivity openChat() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("fb_id", "5002")
                .putExtra("img", "").putExtra("name", "Ann").putExtra("age", "27").putExtra("match", true);
        // setup() runs create, start and resume, so the chat's startup, including the service
        // start that connect reads, has happened by the time it returns.
        chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        return chat.get();
    }

    /** Runs the ChatService that the chat started until its connection has logged in. */
    private void connect() {
        // Reads the service start that the activity queued. Robolectric records it but does not
        // run it, which is why the service controller is built by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(ChatService.class, start).create().startCommand(0, 1);
        waitForClock("the chat login", () -> ChatConnection.connectionState == 2);
    }

    /** waitFor, advancing the clock so that ChatConnection's delayed reconnects run. */
    private static void waitForClock(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the main looper's clock one second, so delays far longer than the
            // 15-second real timeout can pass on the virtual clock.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }

    private static void type(ChatActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_msg)).setText(text);
        // Setting the text and then clicking is the send path a user takes; the callers wait for
        // any network work it starts.
        a.findViewById(R.id.btn_send).performClick();
    }

    /** The texts a view shows, one a line. */
    private static String shown(View v) {
        // Texts come depth first in child order, each ending in a newline, so contains and
        // startsWith with a trailing newline match whole texts.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int x = 0; x < ((ViewGroup) v).getChildCount(); x++) s.append(shown(((ViewGroup) v).getChildAt(x)));
        return s.toString();
    }

    private static View row(RecyclerView list, String name) {
        // The match is on the row's first shown text, its name and age, and only rows currently
        // laid out as children are searched.
        for (int x = 0; x < list.getChildCount(); x++) if (shown(list.getChildAt(x)).startsWith(name)) return list.getChildAt(x);
        throw new AssertionError("no row " + name);
    }

    private static void post(String url) throws Exception {
        HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
        h.setRequestMethod("POST");
        // Any status other than 200 fails the test while the history is being built.
        assertEquals(200, h.getResponseCode());
        h.disconnect();
    }

    @Test
    public void aMessageTypedInChatReachesTheOtherUserOverXmppAndTheServer() {
        signInWithMatch();
        ChatActivity a = openChat();
        connect();
        type(a, "hello Ann");
        // The JSON fragment checks sender, recipient and body together, so a message routed to the
        // wrong pair does not pass.
        waitFor("the XMPP message", () -> StubServer.xmppReceived("5002").contains("\"from\":\"5001\",\"to\":\"5002\",\"body\":\"hello Ann\""));
        waitFor("the /chat call", () -> StubServer.state().contains("{\"i\":\"5001\",\"to\":\"5002\",\"msg\":\"hello Ann\""));
    }

    @Test
    public void anIncomingXmppMessageShowsInTheOpenChatAndAGiftAnimates() {
        signInWithMatch();
        ChatActivity a = openChat();
        connect();
        StubServer.xmppSend("5002", "5001", "hi from Ann");
        waitFor("the message on screen", () -> shown(a.findViewById(R.id.my_recycler_view)).contains("hi from Ann\n"));
        // This body is the one the test expects to start the gift animation rather than show as
        // text.
        StubServer.xmppSend("5002", "5001", "q2w5e6t4y8n4f900030");
        waitFor("the gift animation", () -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith(".GiftAnimation");
        });
    }

    @Test
    public void sendsQueuedWhileOfflineGoOutInOrderOnReconnect() throws Exception {
        signInWithMatch();
        ChatActivity a = openChat();
        connect();
        // xmppDrop cuts 5001's connection on the server side, and the wait confirms the app saw
        // the drop before anything is typed.
        StubServer.xmppDrop("5001");
        waitFor("the connection to drop", () -> ChatConnection.connectionState == 0);
        type(a, "one");
        type(a, "two");
        // The list object is fetched once, so the wait below works only if the connection keeps
        // adding to that same object.
        java.util.List<?> queued = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "connection"), "pendingMessages");
        waitFor("both sends queued", () -> queued.size() == 2);
        waitForClock("the reconnect and the queued messages", () -> StubServer.xmppReceived("5002").contains("two"));
        String got = StubServer.xmppReceived("5002");
        // indexOf fails with -1 when "one" is missing, so the check needs "one" present and placed
        // before "two".
        assertTrue(got, got.indexOf("\"one\"") > 0 && got.indexOf("\"one\"") < got.indexOf("\"two\""));
    }

    @Test
    public void aRefusedChatLoginStopsTheServiceSoReopeningTheChatLogsIn() {
        // This is the start of 5001's seed JSON, ending inside the k string, so appending a key, a
        // closing quote and a brace completes it.
        String me = "{\"i\":\"5001\",\"f\":\"Me\",\"a\":\"30\",\"g\":\"male\",\"ratings\":{\"5002\":2},\"k\":\"";
        String k = signInWithMatch();
        StubServer.seedUser(me + "other\"}");  // the chat server refuses Me's k for now
        openChat();
        service = Robolectric.buildService(ChatService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // isStoppedBySelf shows that the service called stopSelf after the refused login, rather
        // than being destroyed from outside.
        waitFor("the refused login to stop the service", () -> shadowOf(service.get()).isStoppedBySelf());
        chat.pause().stop().destroy();
        service.destroy();
        // Restoring the original key must let a fresh start from the reopened chat reach state 2
        // in connect.
        StubServer.seedUser(me + k + "\"}");
        openChat();
        connect();
    }

    @Test
    public void destroyingTheServiceEndsItsConnectionThread() {
        signInWithMatch();
        openChat();
        connect();
        // connThread is read by reflection before teardown, because the service object is dropped
        // afterwards.
        Thread thread = ReflectionHelpers.getField(service.get(), "connThread");
        closeChat();
        // Nulling the fields keeps the @After closeChat from tearing down a second time.
        chat = null;
        service = null;
        waitFor("the connection thread to end", () -> !thread.isAlive());
    }

    @Test
    public void aMessageWhileAwayFromSomeoneNotStoredNotifiesAChatWithThem() {
        signInWithMatch();
        // No chat screen is open, so the service is started directly without the intent a chat
        // would send.
        service = Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        waitForClock("the chat login", () -> ChatConnection.connectionState == 2);
        StubServer.xmppSend("5002", "5001", "hi from Ann");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        // The notification's PendingIntent is unwrapped to the intent it would start, which must
        // open the chat with the sender.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("5002 Ann", open.getStringExtra("fb_id") + " " + open.getStringExtra("name"));
    }

    @Test
    public void scrollingUpLoadsTheOlderHistoryPage() throws Exception {
        signInWithMatch();
        String annK = StubServer.seedUser("{\"i\":\"5002\",\"f\":\"Ann\",\"a\":\"27\",\"g\":\"female\",\"ratings\":{\"5001\":2}}");
        // 150 messages from 5002 to 5001 are posted through the chat endpoint before the screen
        // opens, which is more than one page of 100.
        for (int n = 1; n <= 150; n++) post("https://api.server.example/chat?i=5002&k=" + annK + "&di=5001&m=m" + n);
        ChatActivity a = openChat();
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        waitFor("the newest page", () -> shown(list).contains("m150\n"));
        // Scrolling to the top is what asks for the older page.
        list.scrollToPosition(0);
        waitFor("the older page", () -> {
            // The scroll is repeated on each poll, since older messages inserted at the top can
            // leave the list anchored on the former first item.
            list.scrollToPosition(0);
            return shown(list).startsWith("Today\nm1\n");
        });
        // 151 is the 150 messages plus one day header, since all were posted on the same day.
        assertEquals("150 messages under one Today", 151, list.getAdapter().getItemCount());
        // The recorded request must ask for page 2 with page size 100.
        assertTrue(StubServer.requests("/viewchat").contains("\"p\":\"2\",\"n\":\"100\""));
    }

    @Test
    public void aChatOpenedForSomeoneElseInTheSameScreenPagesItsHistoryAndKeepsItsOpponentOnRotation() throws Exception {
        signInWithMatch();
        String boK = StubServer.seedUser("{\"i\":\"5003\",\"f\":\"Bo\",\"a\":\"33\",\"g\":\"female\"}");
        for (int n = 1; n <= 150; n++) post("https://api.server.example/chat?i=5003&k=" + boK + "&di=5001&m=b" + n);
        ChatActivity a = openChat();
        // The progress bar going away marks the first chat's empty history as loaded, so the new
        // intent does not race it.
        waitFor("Ann's empty history", () -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        chat.newIntent(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("fb_id", "5003")
                .putExtra("img", "").putExtra("name", "Bo").putExtra("age", "33"));
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        waitFor("Bo's newest page", () -> shown(list).contains("b150\n"));
        waitFor("Bo's older page", () -> {
            list.scrollToPosition(0);
            return shown(list).startsWith("Today\nb1\n");
        });
        Bundle saved = new Bundle();
        // The intent is taken before teardown because the recreated activity must get the one the
        // old activity last held, which after newIntent is the 5003 chat.
        Intent last = a.getIntent();  // what Android recreates the screen with
        chat.pause().saveInstanceState(saved).stop().destroy();
        chat = Robolectric.buildActivity(ChatActivity.class, last).setup(saved);
        // The toolbar shows name and age from that intent, so this text proves recreation kept the
        // opponent from newIntent and not the first one.
        assertEquals("Bo, 33", ((TextView) chat.get().findViewById(R.id.toolbar_tv)).getText().toString());
    }

    @Test
    public void aStoredMessagesDayHeaderIsItsLocalDate() {
        signInWithMatch();
        Person me = new Person();
        me.setId("5001");
        // The stored time is late in the evening. The day header is expected to follow the
        // device's time zone, not the stored string's date.
        PreferencesStore.appendMessage(RuntimeEnvironment.getApplication(), me, "5002", "late one", "2020-03-04 23:30:00");
        TimeZone zone = TimeZone.getDefault();
        // The zone is changed before the chat opens so the header is computed under it. In that
        // zone the stored time falls on the next day. The finally block restores the zone for
        // later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));  // 08:30 on 5 March there
        try {
            RecyclerView list = openChat().findViewById(R.id.my_recycler_view);
            waitFor("the stored message", () -> shown(list).contains("late one\n"));
            // The header is expected in day/month/year order without leading zeros.
            assertTrue(shown(list), shown(list).startsWith("5/3/2020\n"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theMatchesListShowsTheServersMatches() throws Exception {
        signInWithMatch();
        String annK = StubServer.seedUser("{\"i\":\"5002\",\"f\":\"Ann\",\"a\":\"27\",\"g\":\"female\",\"ratings\":{\"5001\":2}}");
        // Sent from 5002 to 5001, so the gift is unread by the signed-in user.
        post("https://api.server.example/chat?i=5002&k=" + annK + "&di=5001&m=q2w5e6t4y8n4f900030");  // an unread gift
        String boK = StubServer.seedUser("{\"i\":\"5003\",\"f\":\"Bo\",\"a\":\"33\",\"g\":\"female\"}");
        post("https://api.server.example/chat?i=5003&k=" + boK + "&di=5001&m=hey");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        RecyclerView list = main.get().findViewById(R.id.my_recycler_view);
        waitFor("the matches", () -> shown(list).contains("Ann, 27\n") && shown(list).contains("Bo, 33\nhey\n"));
        assertEquals(View.VISIBLE, row(list, "Ann").findViewById(R.id.img_match).getVisibility());  // a match
        assertEquals(View.VISIBLE, row(list, "Bo").findViewById(R.id.img_msg).getVisibility());     // unread
        // The sort item toggles: the first click hides the non-match 5003, and the second shows
        // everyone again.
        shadowOf(main.get()).clickMenuItem(R.id.action_match_sort);                                    // only matches
        waitFor("only matches", () -> !shown(list).contains("Bo"));
        shadowOf(main.get()).clickMenuItem(R.id.action_match_sort);
        waitFor("everyone", () -> shown(list).contains("Bo"));
        View bo = row(list, "Bo");
        // The long click opens a dialog whose positive button is clicked next to confirm the
        // ignore, and idling lets that start.
        bo.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A second long click while the row is being removed must not break the flow. The wait
        // requires the ignore for 5003 and the row gone.
        bo.performLongClick();                                                                         // again while the row goes
        waitFor("the ignore", () -> StubServer.requests("/ignore").contains("\"di\":\"5003\"") && !shown(list).contains("Bo"));
        row(list, "Ann").performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5002", open.getStringExtra("fb_id"));
        // The started chat is built by hand because Robolectric only records startActivity.
        chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        waitFor("the unread gift's animation", () -> {
            Intent next = shadowOf(chat.get()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith(".GiftAnimation");
        });
        chat.get().onBackPressed();  // back to the list, not to the sign-in screen
        assertTrue(chat.get().isFinishing());
        assertEquals(null, shadowOf(chat.get()).getNextStartedActivity());
        // Leaving the chat must mark it seen with a request for page 1 of size 1.
        waitFor("the chat marked seen", () -> StubServer.requests("/viewchat").contains("\"p\":\"1\",\"n\":\"1\""));
        pager.setCurrentItem(0);
        main.pause().stop().destroy();
    }

    @Test
    public void aRowThatShowedAGiftShowsTheMailIconForAnotherMessage() throws Exception {
        // 5003 has no rating toward 5001, so it is not a match and disappears under the
        // matches-only sort.
        String boK = StubServer.seedUser("{\"i\":\"5003\",\"f\":\"Bo\",\"a\":\"33\",\"g\":\"female\"}");  // before Ann, so first on a tie
        signInWithMatch();
        String annK = StubServer.seedUser("{\"i\":\"5002\",\"f\":\"Ann\",\"a\":\"27\",\"g\":\"female\",\"ratings\":{\"5001\":2}}");
        post("https://api.server.example/chat?i=5002&k=" + annK + "&di=5001&m=hi");
        post("https://api.server.example/chat?i=5003&k=" + boK + "&di=5001&m=q2w5e6t4y8n4f900030");  // Bo's unread gift, the latest
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = main.get().findViewById(R.id.my_recycler_view);
        // There are two rows, 5003's first, since its gift is the latest message.
        waitFor("Bo's gift, then Ann", () -> list.getChildCount() == 2 && shown(list.getChildAt(0)).startsWith("Bo"));
        shadowOf(main.get()).clickMenuItem(R.id.action_match_sort);                                    // only matches: Ann takes the first row
        waitFor("only Ann", () -> !shown(list).contains("Bo"));
        // Advances the clock one second so any delayed work from the re-sort runs before the icon
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImageView icon = row(list, "Ann").findViewById(R.id.img_msg);
        // The first row showed 5003's gift before the sort. After the sort it holds 5002's plain
        // message and must show the active mail drawable.
        assertEquals(R.drawable.ic_action_mail_active, shadowOf(icon.getDrawable()).getCreatedFromResId());
        main.pause().stop().destroy();
    }
}
