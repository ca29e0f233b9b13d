/*
 * Shows a full-screen match announcement for another user, read from the launching intent's
 * extras, and routes the user onward from it. onCreate runs a fixed sequence: bind the views, tilt
 * the card, read extras into fields, fill and animate the views, then attach one shared click
 * listener. The extras fields are the state that later navigation reads. The gift button forwards
 * the ids and name to GiftsDialog, and the send button opens ChatActivity with the opponent's
 * data. The close button or back press may route to MainActivity or LogInActivity instead of
 * simply closing.
 */
package com.rallenix.local.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import com.squareup.picasso.Picasso;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.activities.ChatActivity;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.activities.MainActivity;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.MyApplication;
import com.rallenix.local.views.SelectableRoundedImageView;

public class MatchDialog extends AppCompatActivity {

    @Bind(R.id.match_text) TextView tv_text;
    @Bind(R.id.name) TextView tvNameAndAge;
    @Bind(R.id.vi) ImageView btnVi;
    @Bind(R.id.send) ImageView btnSend;
    @Bind(R.id.btn_present) FloatingActionButton gift;
    @Bind(R.id.img1) SelectableRoundedImageView img;
    @Bind(R.id.card) CardView card;
    private String fbId;
    private String key;
    private String fname;
    private String age;
    private String photo;
    private String opponentId;
    private boolean fromGcm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_match);
        ButterKnife.bind(this);
        // Rotates the card 7 degrees counterclockwise as a view property animation, independent of
        // the resource animations started later.
        card.animate().rotation(-7).start();
        // loadExtras must run before setupViews, which reads fname, age and photo.
        loadExtras();
        setupViews();
        startAnimations();
        setupClickListeners();
    }

    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys fall back to empty strings and false; when the intent has no extras at
            // all, the fields stay null.
            fbId = extras.getString("fb_id", "");
            key = extras.getString("key", "");
            fname = extras.getString("fname", "");
            age = extras.getString("age", "");
            opponentId = extras.getString("oponent_id", "");
            photo = extras.getString("photo", "");
            fromGcm = extras.getBoolean("gcm", false);
        }
    }

    private void setupViews(){
        // The match text is formatted with the full name, before the truncation below.
        String matchText = String.format(getResources().getString(R.string.dialog_match_text), fname);
        tv_text.setText(matchText);
        // Only photo strings longer than five characters are loaded with Picasso; shorter or null
        // values leave the image view as laid out.
        if (photo != null && photo.length() > 5) {
            Picasso.with(this).load(photo).into(img);
        }
        // The field itself is shortened, so the label and the extras later sent to GiftsDialog and
        // ChatActivity all carry at most 14 characters; a 20-character name keeps only its first
        // 14.
        if (fname.length() > 14) {
            fname = fname.substring(0, 14);
        }
        tvNameAndAge.setText(fname + ", " + age);
    }

    private void startAnimations(){
        tv_text.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_match_text));
        btnVi.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_match_left_btn));
        btnSend.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_match_right_btn));
    }

    private void setupClickListeners(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves the gift, close and send buttons, told apart by view id.
                switch (v.getId()) {
                    case R.id.btn_present:
                        // Gifts open only when AppUtils reports a network, with true passed as the
                        // second argument.
                        if (AppUtils.isNetworkAvailable(getApplicationContext(), true)) {
                            openGifts();
                        }

                        break;
                    case R.id.vi:
                        finish();
                        // After closing, a dialog started with the gcm extra relaunches
                        // MainActivity if it is running and LogInActivity otherwise; without that
                        // extra it just closes.
                        if (fromGcm) {
                            if (MyApplication.isMainActivityRunning()) {
                                goToMain();
                            } else {
                                goToLogIn();
                            }
                        }
                        break;
                    case R.id.send:
                        finish();
                        openChat();
                        break;
                    default:
                        break;
                }
            }
        };
        btnVi.setOnClickListener(listener);
        btnSend.setOnClickListener(listener);
        gift.setOnClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        // When isMainActivityRunning() is false, back leads to the login screen instead of the previous
        // activity.
        if (MyApplication.isMainActivityRunning()) {
            super.onBackPressed();
        } else {
            finish();
            goToLogIn();
        }
    }

    private void goToLogIn() {
        Intent intent = new Intent(this, LogInActivity.class);
        // CLEAR_TOP removes any activities above an existing LogInActivity in the task rather than
        // stacking a new one on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void goToMain() {
        // Closes the dialog before MainActivity is brought forward with CLEAR_TOP.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openGifts() {
        Intent intent = new Intent(this, GiftsDialog.class);
        intent.putExtra("fb_id", fbId);
        intent.putExtra("key", key);
        intent.putExtra("fname", fname);
        intent.putExtra("oponent_id", opponentId);
        startActivity(intent);
    }

    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        // The opponent's id goes out under the fb_id key here, whereas openGifts sends the
        // received fb_id and passes the opponent id separately under oponent_id.
        intent.putExtra("fb_id", opponentId);
        intent.putExtra("img", photo);
        intent.putExtra("name", fname);
        intent.putExtra("age", age);
        intent.putExtra("match", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
