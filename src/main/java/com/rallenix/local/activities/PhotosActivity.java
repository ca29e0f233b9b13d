/*
 * Hosts a PhotosFragment in the container view and forwards the launching intent's extras to it as
 * arguments. A toolbar back arrow routes to onBackPressed.
 */
package com.rallenix.local.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rallenix.local.R;
import com.rallenix.local.fragments.PhotosFragment;

public class PhotosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        setupToolbar();

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, and adding another would stack a duplicate.
        if (savedInstanceState == null) {

            PhotosFragment photosFrag = new PhotosFragment();
            photosFrag.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction().add(R.id.container, photosFrag).commit();
        }
    }

    private void setupToolbar() {
        // The toolbar is optional, and without it no action bar or back arrow is set up.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.return_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

}
