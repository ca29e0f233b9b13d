/*
 * Shows a full-screen ad. onCreate binds the views, reads the photo and link URLs from the launch
 * intent's extras, loads the photo into image with Picasso, then attaches one shared click
 * listener. Tapping the image opens the link with an ACTION_VIEW intent and closes the activity;
 * tapping btn_x only closes it.
 */
package com.rallenix.local.activities.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import com.squareup.picasso.Picasso;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;

public class Ad extends AppCompatActivity {

    @Bind(R.id.image)           ImageView image;
    @Bind(R.id.btn_x)           ImageView btn_x;

    private String photoUrl;
    private String linkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);

        ButterKnife.bind(this);

        // The order matters because loadPhoto and the click handler both read photoUrl and
        // linkUrl, which loadExtras sets.
        loadExtras();
        loadPhoto();
        setClickListeners();
    }

    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            photoUrl    = extras.getString("photo", "");
            linkUrl     = extras.getString("link", "");
        } else {
            // finish() only schedules the close, so onCreate still goes on to loadPhoto and
            // setClickListeners with both URLs left null.
            finish();
        }
    }

    private void loadPhoto() {
        // The empty default, and any string of five characters or fewer, loads nothing and leaves
        // image as the layout defines it.
        if (photoUrl != null && photoUrl.length() > 5) {
            Picasso
                    .with(this)
                    .load(photoUrl)
                    .into(image);
        }
    }

    private void setClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.image:
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                        startActivity(webIntent);
                        finish();
                        break;

                    case R.id.btn_x:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        };

        image.setOnClickListener(clickListener);
        btn_x.setOnClickListener(clickListener);
    }

}
