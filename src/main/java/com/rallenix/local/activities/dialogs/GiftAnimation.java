/*
 * Plays a gift animation and then closes itself. onCreate shows the image resource passed in the
 * "gift" extra, can hide the title, and starts the chat_gift_show animation with this activity as
 * its listener. When that animation ends, a finish is posted 1600 ms later. onPause cancels that
 * pending finish, and onResume posts it again.
 */
package com.rallenix.local.activities.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;

public class GiftAnimation extends AppCompatActivity implements Animation.AnimationListener {

    private Animation   giftAnimation;
    private Handler     delayHandler;

    @Bind(R.id.gift)    ImageView img_gift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animation_gift);

        ButterKnife.bind(this);

        int giftResId = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            giftResId = extras.getInt("gift", 0);

            // When "no_title" is true, the title view is removed from the layout entirely (GONE),
            // not just hidden.
            if (extras.getBoolean("no_title", false)) {
                findViewById(R.id.title).setVisibility(View.GONE);
            }
        }

        img_gift.setImageResource(giftResId);

        giftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.chat_gift_show);
        giftAnimation.setAnimationListener(this);
        img_gift.startAnimation(giftAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == giftAnimation) {
            // The handler is created only here, so a non-null handler in onResume and onPause
            // means the animation has already ended at least once.
            if (delayHandler == null) delayHandler = new Handler();
            delayHandler.postDelayed(finishRunnable, 1600);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // reschedule the finish that onPause cancelled, once the animation has ended
        if (delayHandler != null) {
            // The delay restarts in full. For example, a pause 1000 ms into the wait still leaves
            // 1600 ms to go after resuming.
            delayHandler.postDelayed(finishRunnable, 1600);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancel the pending finish if exited
        if (delayHandler != null) {
            delayHandler.removeCallbacks(finishRunnable);
        }
    }
}
