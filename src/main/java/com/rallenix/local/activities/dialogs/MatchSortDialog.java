/*
 * Shows an animated match-sorting notice whose only interaction is a close button that finishes
 * the activity. onCreate sets the layout, binds the views through ButterKnife and wires the close
 * button. It then starts one resource animation per bound view.
 */
package com.rallenix.local.activities.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;

public class MatchSortDialog extends AppCompatActivity {

    @Bind(R.id.bar) ImageView bar;
    @Bind(R.id.bar2) ImageView bar2;
    @Bind(R.id.vi) ImageView vi;
    @Bind(R.id.bg) FrameLayout bg;
    @Bind(R.id.text1) TextView text1;
    @Bind(R.id.right) ImageView right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_match_sort);
        ButterKnife.bind(this);
        // The listener is attached before the animations start, so the close button already
        // responds while it is still animating in.
        setupCloseButton();
        startAnimations();
    }

    private void setupCloseButton(){
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startAnimations(){
        // All six animations start together; each view's timing comes only from its own animation
        // resource, and the background reuses the say-hi background animation.
        bar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_matchsort_bar));
        bg.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_sayhi_bg));
        right.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_matchsort_right));
        text1.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_matchsort_text1));
        bar2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_matchsort_bar2));
        vi.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_matchsort_vi));
    }
}
