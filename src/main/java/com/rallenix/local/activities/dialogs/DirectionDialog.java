/*
 * Explains a swipe direction. onCreate reads an int "direction" extra, picks the image and message
 * to show for it, and then wires two buttons. OK only closes the activity, while cancel first
 * resets the static ViewFragment.pendingDirection to -1.
 */
package com.rallenix.local.activities.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.fragments.ViewFragment;

public class DirectionDialog extends AppCompatActivity {

    @Bind(R.id.img)         ImageView img;
    @Bind(R.id.text)        TextView text;
    @Bind(R.id.btn_ok)      Button btn_ok;
    @Bind(R.id.btn_cancel)  Button btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_direction);

        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // With no extras, or no "direction" key, the value is -1. That falls to the default case
        // and leaves img and text as the layout defines them.
        int direction = extras != null ? extras.getInt("direction", -1) : -1;

        switch (direction) {
            // Directions 0 and 2 share one image and message, while 1 and 3 each have their own.
            // For example, direction 2 shows swipe_tutrial_maybe with tv_maybe_msg.
            case 0:
            case 2:
                img.setImageResource(R.drawable.swipe_tutrial_maybe);
                text.setText(getResources().getString(R.string.tv_maybe_msg));
                break;

            case 1:
                img.setImageResource(R.drawable.swipe_tutrial_yes);
                text.setText(getResources().getString(R.string.tv_like_msg));
                break;

            case 3:
                img.setImageResource(R.drawable.swipe_tutrial_no);
                text.setText(getResources().getString(R.string.tv_dislike_msg));
                break;

            default:
                break;
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset happens before finish(), and the OK button leaves the field unchanged.
                ViewFragment.pendingDirection = -1;
                finish();
            }
        });
    }
}
