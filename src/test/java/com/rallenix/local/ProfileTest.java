/*
 * Opens MoreActivity with the extras a card tap supplies and checks what it shows and sends. That
 * covers the profile fields, the answer icons fetched from the stub, a typed message, and the gift
 * and question picks made in GiftsDialog. Sent content is looked up among StubServer's recorded
 * /chat requests by its m parameter. The message test also watches the default EventBus through a
 * subscriber registered only while the test runs. Each test signs in through the base class before
 * opening the profile.
 */
package com.rallenix.local;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.SendMessageEvent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenix.local.activities.MoreActivity;
import com.rallenix.local.activities.dialogs.GiftsDialog;
import com.rallenix.local.activities.dialogs.SendingDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Someone's profile (MoreActivity), a message sent from it, gifts and questions (GiftsDialog). */
public class ProfileTest extends AppTest {

    /** The profile of Alex (3001) as a card tap opens it (ViewFragment.openMoreProfile). */
    private static MoreActivity openAlex() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class);
        intent.putExtra("fb_id", "3001");
        intent.putExtra("fname", "Alex");
        intent.putExtra("age", "29");
        intent.putExtra("about", "Cyclist and cook");
        // Six photo slots, with only the first one filled.
        intent.putExtra("photos_url", new String[]{"http://img.example/b.png", "", "", "", "", ""});
        // The distance is in kilometres as text; 0.43 is shown as 430m.
        intent.putExtra("distance", "0.43");
        intent.putExtra("wasonline", "2020-01-01 10:00:00");
        intent.putExtra("match_percent", "8");
        intent.putExtra("view_fragment", true);
        return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
    }

    /** The parameters of the /chat request that carried m, once it has come. */
    private static JSONObject chatSent(String m) throws Exception {
        // Waits until the raw request text contains the quoted message, so the scan below only
        // starts once the message is known to have arrived.
        waitFor("/chat with " + m, () -> StubServer.requests("/chat").contains("\"" + m + "\""));
        JSONArray chats = new JSONArray(StubServer.requests("/chat"));
        // Scans by index with no upper bound and returns the first request whose m equals the text
        // exactly.
        for (int n = 0; ; n++) if (m.equals(chats.getJSONObject(n).optString("m"))) return chats.getJSONObject(n);
    }

    /**
     * greenrobot EventBus finds onEvent by name and calls it for each posted SendMessageEvent; the
     * events are kept in arrival order in sent.
     */
    public static class Events {
        public final List<SendMessageEvent> sent = new ArrayList<>();

        public void onEvent(SendMessageEvent event) {
            sent.add(event);
        }
    }

    @Test
    public void theProfileShowsTheServersAnswers() {
        signIn();
        MoreActivity activity = openAlex();
        assertEquals("Alex, 29", ((TextView) activity.findViewById(R.id.tv_name_age)).getText().toString());
        // 0.43 km from the intent becomes 430m.
        assertEquals("430m", ((TextView) activity.findViewById(R.id.land_dist)).getText().toString());
        assertEquals("50%", ((TextView) activity.findViewById(R.id.land_match)).getText().toString());
        RecyclerView answers = activity.findViewById(R.id.my_recycler_view);
        // Alex answered q0 yes, q1 no, q2 yes and nothing else (stubs/data.json).
        int[] icons = new int[3];
        // Rows with no view holder or no drawable record 0. The wait ends once row 1 shows the no
        // icon, and rows 0 and 2 are then checked for yes.
        waitFor("the answers", () -> {
            for (int q = 0; q < 3; q++) {
                RecyclerView.ViewHolder row = answers.findViewHolderForAdapterPosition(q);
                ImageView icon = row == null ? null : row.itemView.findViewById(R.id.img_answer);
                // getCreatedFromResId returns the resource the shadow drawable was loaded from, so
                // icons are compared by resource id.
                icons[q] = icon == null || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
            }
            return icons[1] == R.drawable.ic_action_no;
        });
        assertEquals(R.drawable.ic_action_yes, icons[0]);
        assertEquals(R.drawable.ic_action_yes, icons[2]);
    }

    @Test
    public void aMessageFromAProfileReachesChat() throws Exception {
        // The value signIn returns is what the /chat request must carry as k.
        String k = signIn();
        Events events = new Events();
        // Registered before the profile opens, so the event posted by the send is caught.
        EventBus.getDefault().register(events);
        try {
            MoreActivity activity = openAlex();
            ((EditText) activity.findViewById(R.id.et_msg_main)).setText("Hi Alex");
            activity.findViewById(R.id.btn_send_msg).performClick();

            JSONObject chat = chatSent("Hi Alex");
            // i is the signed-in user 1001, k the value signIn returned, and di the profile's id.
            assertEquals("1001 " + k + " 3001", chat.getString("i") + " " + chat.getString("k") + " " + chat.getString("di"));
            assertEquals("Hi Alex 3001", events.sent.get(0).message + " " + events.sent.get(0).to);
            // The send also starts SendingDialog, which shows the recipient's first name and the
            // message.
            Intent sending = shadowOf(activity).getNextStartedActivity();
            SendingDialog dialog = Robolectric.buildActivity(SendingDialog.class, sending).setup().get();
            assertEquals("Sent to Alex", ((TextView) dialog.findViewById(R.id.dialog_sending_title)).getText().toString());
            assertEquals("Hi Alex", ((TextView) dialog.findViewById(R.id.dialog_sending_text)).getText().toString());
        } finally {
            // Unregistered in finally so this subscriber never stays on the shared default bus for
            // later tests.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void aGiftOrQuestionFromAProfileReachesTheServerAsItsChatCode() throws Exception {
        signIn();
        MoreActivity activity = openAlex();
        // The present button starts GiftsDialog.
        activity.findViewById(R.id.btn_present).performClick();
        Intent gifts = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftsDialog.class.getName(), gifts.getComponent().getClassName());

        GiftsDialog dialog = Robolectric.buildActivity(GiftsDialog.class, gifts).setup().get();
        // Picking pr2 sends a fixed code string as a chat message to 3001, and then SendingDialog
        // is started.
        dialog.findViewById(R.id.pr2).performClick();
        assertEquals("3001", chatSent("q2w5e6t4y8n4f900020").getString("di"));
        Intent sending = shadowOf(dialog).getNextStartedActivity();
        assertEquals(SendingDialog.class.getName(), sending.getComponent().getClassName());

        // A second dialog is built from the same intent for the question pick.
        dialog = Robolectric.buildActivity(GiftsDialog.class, gifts).setup().get();
        ((ViewPager) dialog.findViewById(R.id.view_pager)).setCurrentItem(51); // the questions page
        dialog.findViewById(R.id.q3).performClick();
        assertEquals("3001", chatSent("q2w5e6t4y8n4f9001g3").getString("di"));
    }
}
