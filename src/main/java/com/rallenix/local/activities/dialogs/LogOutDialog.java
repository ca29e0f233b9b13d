/*
 * Confirms logging out. btn_no just closes the activity, while btn_logout sets the static
 * SettingsActivity.logOutRequested flag to true and then closes. Both listeners are attached after
 * ButterKnife.bind, once the button fields hold their views.
 */
package com.rallenix.local.activities.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.activities.SettingsActivity;

public class LogOutDialog extends AppCompatActivity {

    @Bind(R.id.btn_no)      Button btn_no;
    @Bind(R.id.btn_logout)  Button btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);

        ButterKnife.bind(this);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before finish(), and this class never sets it back to false.
                SettingsActivity.logOutRequested = true;
                finish();
            }
        });
    }

}
