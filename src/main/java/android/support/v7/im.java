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

/**
 * Sends a text or gift to the opponent. It opens SendingDialog and, on the UI thread, posts an
 * event and sends the message to the server.
 */
public class im {

    private Person g;
    private Opponent h;
    private String i;
    private String d_3;
    private int a;
    private int b;
    private int c_3;

    private Activity f;
    private b e;

    public im(Activity activity){
        this.f = activity;
    }

    /**
     * A blank or empty message does nothing, and the callback is never called.
     */
    public void a(String message, Person person, Opponent opponent, b callback){
        this.i = message;
        this.g = person;
        this.h = opponent;
        this.e = callback;

        a = 0;
        b = R.drawable.g_mail;
        if (message.trim().length() > 0) {
            a();
        }
    }

    public void b(String message, Person person, Opponent opponent, b callback){
        DebugLog.log("ZAQ-PurchaseTask", "Sending message without check");
        this.i = message;
        this.g = person;
        this.h = opponent;
        this.e = callback;

        a = 0;
        b = R.drawable.g_mail;
        if (message.trim().length() > 0) {
            a();
        }
    }

    /**
     * callback.a() is called as soon as the send has been started.
     */
    public void a(int imgId, Person person, Opponent opponent, a callback){
        this.g = person;
        this.h = opponent;

        a = 1;
        b = AppUtils.getLargeIconRes(imgId);
        a();

        callback.a();
    }

    public void a(int giftId, String message, Person person, Opponent opponent){
        this.c_3 = giftId;
        this.d_3 = message;
        this.g = person;
        this.h = opponent;

        a = 5;
        b = AppUtils.getDefaultIconRes(giftId);
        a();
    }

    /**
     * The image resource b is not set here, so type 6 shows the resource from the previous call.
     */
    public void b(int giftId, String message, Person person, Opponent opponent){
        this.c_3 = giftId;
        this.d_3 = message;
        this.g = person;
        this.h = opponent;

        a = 6;
        a();
    }

    /**
     * Turns types 1, 5 and 6 into a code before sending. Type 0 sends the text unchanged.
     */
    private Runnable j = new Runnable() {
        @Override
        public void run() {
            if(a == 1)
                i = AppUtils.getGiftIconCode(b);
            else if(a == 5)
                i = AppUtils.getGiftCode(c_3);
            else if(a == 6)
                i = AppUtils.getMessageCode(c_3);

            // The event is posted before the server request, and e then receives true without
            // waiting for the server's answer.
            EventBus.getDefault().post(new SendMessageEvent(i, h.getName()));
            b();
            if(e != null) e.a(true);
        }
    };


    // type 0 sends plain text, type 1 a gift icon, types 5 and 6 a code with its own text
    private void a(){
        f.runOnUiThread(j);

        Intent sendingIntent = new Intent(f, SendingDialog.class);
        sendingIntent.putExtra("fb_id", g.getName());
        sendingIntent.putExtra("key", g.getLastName());
        sendingIntent.putExtra("fname", h.getLastName());
        sendingIntent.putExtra("imgResourceId", b);
        DebugLog.log("ZAQ-PurchaseTask", "startSendingDialog: " +
                        "Helper.getGiftCheckCode(imgResourceId) = " + AppUtils.getGiftIconCode(b)
        );

        sendingIntent.putExtra("type", a);
        if(a == 0)
            sendingIntent.putExtra("text", i);
        else if(a == 1)
            sendingIntent.putExtra("text", "Good choice!");
        else if((a == 5)||(a == 6))
            sendingIntent.putExtra("text", d_3);
        f.startActivity(sendingIntent);

        // Gift types close the current activity after the dialog starts. Text messages leave it
        // open.
        if ((a == 1)||
                (a == 5)||
                (a == 6)) {
            f.finish();
        }
    }

    private void b() {

        DebugLog.log("ZAQ-PurchaseTask", "sendMsgToDB: msg = " + i);

        ServerApi.ResultListener sendListener = new ServerApi.ResultListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // On failure the same message is queued through a second ServerApi.
                ServerApi api = new ServerApi(im.this.f, im.this.g, im.this.h.getName(), im.this.i);
                api.queueMessage();
            }
        };

        ServerApi api = new ServerApi(f, g, h.getName(), i, sendListener);
        api.sendMessage();
    }

    public static abstract class a{
        public abstract void a();
    }

    public static abstract class b{
        public abstract void a(boolean sent);
    }
}
