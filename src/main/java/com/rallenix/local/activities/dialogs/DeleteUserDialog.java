/*
 * Confirms deleting the user. btn_no just closes the activity, while btn_delete sets the static
 * SettingsActivity.forceLogOut flag to true and then closes it. The listeners are attached after
 * ButterKnife.bind because the button fields are null until that call fills them.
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

public class DeleteUserDialog extends AppCompatActivity {

    @Bind(R.id.btn_no)      Button btn_no;
    @Bind(R.id.btn_delete)  Button btn_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_user);

        ButterKnife.bind(this);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before finish(), so it is already true by the time this activity
                // goes away.
                SettingsActivity.forceLogOut = true;
                finish();
            }
        });
    }

}
