/*
 * Sets dialog_map as this activity's whole content, and its one behaviour is that tapping the OK
 * button finishes the activity and removes it from the back stack.
 */
package com.rallenix.local.activities.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.rallenix.local.R;

/**
 * Explains the travel map. MapActivity opens it once, on the first visit.
 */
public class MapDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_map);

        // map_ok must exist in dialog_map, or findViewById returns null and the next line throws.
        Button okButton = (Button) findViewById(R.id.map_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
