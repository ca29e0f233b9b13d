/*
 * Collects an app rating. A five-star rating sends the user to a store page, while any other
 * rating reveals title and description inputs and a send button that posts feedback through
 * ServerApi. The send button and the rating listener are both set up in onCreate, and each ends
 * the activity on its own path.
 */
package com.rallenix.local.activities.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;

public class RateDialog extends AppCompatActivity {

    @Bind(R.id.ratingBar) RatingBar ratingBar;
    @Bind(R.id.et_title) EditText etTitle;
    @Bind(R.id.et_desc) EditText etDesc;
    @Bind(R.id.btn_send) Button btnSend;
    @Bind(R.id.til_title) TextInputLayout tilTitle;
    @Bind(R.id.til_desc) TextInputLayout tilDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        ButterKnife.bind(this);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Person person = new Person();
                // The sender comes from stored credentials loaded into a fresh Person.
                PreferencesStore.loadCredentials(getApplicationContext(), person);
                // The rating is appended to the title, so the title Slow with a rating of 3.0
                // becomes "Slow (3.0)".
                String title = etTitle.getText().toString() + " (" + ratingBar.getRating() + ")";
                String description = etDesc.getText().toString();
                new ServerApi(getApplicationContext(), person, title, description, 0).sendFeed();
                // The thanks toast and finish follow immediately after sendFeed is called.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The listener ignores fromUser, so any rating change reaches here. Exactly 5
                // leaves for the store, while everything else, including 0, reveals the inputs.
                if (rating == 5) {
                    openStoreRating();
                } else {
                    showRatingInputs();
                }
            }
        });
    }

    private void showRatingInputs(){
        btnSend.setVisibility(View.VISIBLE);
        tilTitle.setVisibility(View.VISIBLE);
        tilDesc.setVisibility(View.VISIBLE);
    }

    private void openStoreRating(){
        final String appPackageName = getPackageName();
        // The URL is the rate_url string with the package name appended.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_url) + appPackageName));
        // NO_HISTORY, NEW_DOCUMENT and MULTIPLE_TASK open the store page as a separate document
        // that is not kept in history.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
        finish();
    }
}
