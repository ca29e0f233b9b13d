/*
 * Sends one chat item from person to opponent: plain text, a gift, or a general or mutual
 * question. Each public send method stores its arguments in fields, sets type and imageResId, and
 * calls startSending. startSending runs sendRunnable on the UI thread and opens SendingDialog with
 * the type, image and display text. sendRunnable turns the item into the message string, posts a
 * SendMessageEvent, sends it through ServerApi and reports to the MessageCallback, and a failed
 * send is queued. The fields are overwritten on each call and read later by sendRunnable.
 */
package android.support.v7;

import android.app.Activity;
import android.content.Intent;

import com.rallenix.local.R;
import com.rallenix.local.activities.dialogs.SendingDialog;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import de.greenrobot.event.EventBus;

public class MessageSender {

    private Person person;
    private Opponent opponent;
    private String message;
    private String text;
    private int type;
    private int imageResId;
    private int questionId;

    private Activity activity;
    private MessageCallback callback;

    public MessageSender(Activity activity){
        this.activity = activity;
    }

    public void sendText(String message, Person person, Opponent opponent, MessageCallback callback){
        this.message = message;
        this.person = person;
        this.opponent = opponent;
        this.callback = callback;

        type = 0;
        imageResId = R.drawable.g_mail;
        // A null message throws here; an empty or whitespace-only one starts nothing, so the
        // callback is never called.
        if (message.trim().length() > 0) {
            startSending();
        }
    }

    /**
     * Same steps as sendText; only the log line differs.
     */
    public void sendTextWithoutCheck(String message, Person person, Opponent opponent, MessageCallback callback){
        DebugLog.log("ZAQ-PurchaseTask", "Sending message without check");
        this.message = message;
        this.person = person;
        this.opponent = opponent;
        this.callback = callback;

        type = 0;
        imageResId = R.drawable.g_mail;
        if (message.trim().length() > 0) {
            startSending();
        }
    }

    /**
     * callback.onSent() is called as soon as the send has been started.
     */
    public void sendGift(int giftId, Person person, Opponent opponent, GiftCallback callback){
        this.person = person;
        this.opponent = opponent;

        type = 1;
        // The gift's icon resource later yields the message code in sendRunnable, so the code
        // follows the icon rather than giftId itself.
        imageResId = AppUtils.getLargeIconRes(giftId);
        startSending();

        callback.onSent();
    }

    public void sendGeneralQuestion(int questionId, String text, Person person, Opponent opponent){
        this.questionId = questionId;
        this.text = text;
        this.person = person;
        this.opponent = opponent;

        type = 5;
        imageResId = AppUtils.getDefaultIconRes(questionId);
        startSending();
    }

    /**
     * The image resource is not set here, so type 6 shows the resource from the previous call.
     */
    public void sendMutualQuestion(int questionId, String text, Person person, Opponent opponent){
        this.questionId = questionId;
        this.text = text;
        this.person = person;
        this.opponent = opponent;

        type = 6;
        startSending();
    }

    /**
     * Runs through runOnUiThread, at once when startSending is called on the UI thread and
     * otherwise later, after the dialog intent is built. Types 1, 5 and 6 replace message with a
     * code from AppUtils; type 0 sends the stored text as it is.
     */
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            if(type == 1)
                message = AppUtils.getGiftIconCode(imageResId);
            else if(type == 5)
                message = AppUtils.getGeneralQuestionCode(questionId);
            else if(type == 6)
                message = AppUtils.getMutualQuestionCode(questionId);

            // The event is posted before the server request, and the callback then receives true
            // without waiting for the server's answer.
            EventBus.getDefault().post(new SendMessageEvent(message, opponent.getId()));
            sendToServer();
            // callback is not cleared between sends, so after a sendText a later gift or question
            // send on the same instance also calls it.
            if(callback != null) callback.onSent(true);
        }
    };


    // type 0 sends plain text, type 1 a gift icon, types 5 and 6 a code with its own text
    private void startSending(){
        activity.runOnUiThread(sendRunnable);

        Intent sendingIntent = new Intent(activity, SendingDialog.class);
        sendingIntent.putExtra("fb_id", person.getId());
        sendingIntent.putExtra("key", person.getKey());
        sendingIntent.putExtra("fname", opponent.getFirstName());
        sendingIntent.putExtra("imgResourceId", imageResId);
        DebugLog.log("ZAQ-PurchaseTask", "startSendingDialog: " +
                        "Helper.getGiftCheckCode(imgResourceId) = " + AppUtils.getGiftIconCode(imageResId)
        );

        sendingIntent.putExtra("type", type);
        // Type 1 shows a fixed text instead of the gift code, and types 5 and 6 show the
        // question's text rather than its code.
        if(type == 0)
            sendingIntent.putExtra("text", message);
        else if(type == 1)
            sendingIntent.putExtra("text", "Good choice!");
        else if((type == 5)||(type == 6))
            sendingIntent.putExtra("text", text);
        activity.startActivity(sendingIntent);

        // These types close the calling activity after opening the dialog; text messages leave it
        // open.
        if ((type == 1)||
                (type == 5)||
                (type == 6)) {
            activity.finish();
        }
    }

    private void sendToServer() {

        DebugLog.log("ZAQ-PurchaseTask", "sendMsgToDB: msg = " + message);

        ServerApi.ResultListener sendListener = new ServerApi.ResultListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // On failure the same message is queued through a second ServerApi built without a
                // listener.
                ServerApi api = new ServerApi(activity, person, opponent.getId(), message);
                api.queueMessage();
            }
        };

        ServerApi api = new ServerApi(activity, person, opponent.getId(), message, sendListener);
        api.sendMessage();
    }

    public static abstract class GiftCallback {
        public abstract void onSent();
    }

    public static abstract class MessageCallback {
        public abstract void onSent(boolean sent);
    }
}
