package com.rallenix.local.activities.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.rallenix.local.R;

/**
 * Explains the icons shown with each person: distance, last active and quiz match. Opened from the
 * main screen and from a profile's icon rows, without extras.
 */
public class ExplainsDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_explains);

        Button okButton = (Button) findViewById(R.id.explains_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
