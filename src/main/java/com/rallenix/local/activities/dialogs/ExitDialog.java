/*
 * Asks the user to confirm leaving. btn_no closes the activity with no other effect, while
 * btn_logout sets the static MainActivity.showExitAd flag to true and then closes. Both listeners
 * are attached after ButterKnife.bind has filled the button fields.
 */
package com.rallenix.local.activities.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.activities.MainActivity;

public class ExitDialog extends AppCompatActivity {

    @Bind(R.id.btn_no)      Button btn_no;
    @Bind(R.id.btn_logout)  Button btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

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
                // This class only ever sets the flag to true, and nothing here resets it.
                MainActivity.showExitAd = true;
                finish();
            }
        });
    }

}
