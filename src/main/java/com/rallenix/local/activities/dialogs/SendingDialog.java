/*
 * Shows a short confirmation that a message or item was sent to a named user, then closes itself
 * when the image animation ends. onCreate reads the extras, fills the text, title and image, and
 * may store a code in the static ChatActivity.pendingMessage. It then starts two animations that
 * report back to this activity as their listener. Without extras it finishes at once.
 */
package com.rallenix.local.activities.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.activities.ChatActivity;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.objects.Person;

public class SendingDialog extends AppCompatActivity implements Animation.AnimationListener {

    @Bind(R.id.dialog_sending_text) TextView tv_text;
    @Bind(R.id.dialog_sending_title) TextView tv_title;
    @Bind(R.id.dialog_sending_image) ImageView img_view;
    /**
     * The two animation fields let the listener callbacks tell which animation fired.
     */
    private Animation sendGiftAnimation;
    private Animation sendTextAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sending);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        String message, fname;
        int type, imgResourceId;
        if (extras != null) {
            Person person = new Person();
            person.setId(extras.getString("fb_id", ""));
            person.setKey(extras.getString("key", ""));
            fname = extras.getString("fname", "");
            // text has no default, so a missing key yields null and the text view is left as laid
            // out; type and imgResourceId default to 0.
            message = extras.getString("text");
            type = extras.getInt("type");
            imgResourceId = extras.getInt("imgResourceId");
            if (message != null) {
                // Messages of 30 or more characters show their first 30 plus an ellipsis, so a
                // 45-character message becomes 30 characters followed by "...".
                if (message.length() > 29) {
                    tv_text.setText(message.substring(0, 30) + "...");
                } else {
                    tv_text.setText(message);
                }
            }
            tv_title.setText("Sent to " + fname);
            img_view.setImageResource(imgResourceId);
            // The g_mail image skips the code lookup. For other images, type 1 takes a gift code,
            // 5 a color code and 6 a message-type code, and any other type leaves pendingMessage
            // unchanged.
            if (imgResourceId != R.drawable.g_mail) {
                switch (type) {
                    case 1:
                        ChatActivity.pendingMessage = AppUtils.getGiftIconCode(imgResourceId);
                        break;
                    case 5:
                        ChatActivity.pendingMessage = AppUtils.getColorCode(imgResourceId);
                        break;
                    case 6:
                        ChatActivity.pendingMessage = AppUtils.getMessageTypeCode(imgResourceId);
                        break;
                    default:
                        break;
                }
            }
            sendGiftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.send_gift_show);
            sendGiftAnimation.setAnimationListener(this);
            img_view.startAnimation(sendGiftAnimation);
            sendTextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.send_text_show);
            sendTextAnimation.setAnimationListener(this);
            tv_text.startAnimation(sendTextAnimation);
        } else {
            finish();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The message text is made visible only as its own animation starts, so it shows once that
        // animation begins.
        if (animation == sendTextAnimation) {
            tv_text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the image animation's end closes the dialog, so its duration sets how long the
        // confirmation stays on screen.
        if (animation == sendGiftAnimation){
            finish();
        }
    }
}
