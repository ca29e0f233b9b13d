/*
 * Asks the user to confirm skipping the quiz, in one of two layouts chosen by the onExit extra.
 * Depending on the layout and extras, its buttons close the dialog or set the static
 * QuizActivity.openDiscovery flag for QuizActivity to read. They can also save the quiz as done in
 * PreferencesStore or restart QuizActivity in a fresh task.
 */
package com.rallenix.local.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.rallenix.local.R;
import com.rallenix.local.activities.QuizActivity;
import com.rallenix.local.helpers.PreferencesStore;

//Dialog pop up for skip quiz
public class QuizDialog extends AppCompatActivity {

    private boolean onSureOpenQuiz;
    private boolean onExit;
    private CheckBox skipCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras both flags stay false, which selects the non-exit layout with the
        // checkbox.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            onSureOpenQuiz = extras.getBoolean("onSureOpenQuiz", false);
            onExit = extras.getBoolean("onExit", false);
        }
        if (onExit) {
            setContentView(R.layout.dialog_skip_quiz_exit);
            Button sureButton = (Button) findViewById(R.id.btn_sure);
            Button skipButton = (Button) findViewById(R.id.btn_skip);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the exit layout the sure button sets the flag and closes, while skip
                    // closes without touching it.
                    QuizActivity.openDiscovery = true;
                    finish();
                }
            });

        } else {
            setContentView(R.layout.dialog_skip_quiz);
            Button sureButton = (Button) findViewById(R.id.btn_sure);
            Button skipButton = (Button) findViewById(R.id.btn_skip);
            skipCheckBox = (CheckBox) findViewById(R.id.skip_check_box);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quiz is marked done only when the checkbox is ticked at the moment skip
                    // is pressed.
                    if (skipCheckBox.isChecked()) {
                        PreferencesStore.setQuizDone(getApplicationContext(), true);
                    }
                    // openDiscovery is set on skip only when the dialog was not opened with
                    // onSureOpenQuiz.
                    if (!onSureOpenQuiz) {
                        QuizActivity.openDiscovery = true;
                    }
                    finish();
                }
            });

            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    if (onSureOpenQuiz) {
                        Intent intent = new Intent(QuizDialog.this, QuizActivity.class);
                        intent.putExtra("show_dialog", false);
                        // NEW_TASK with CLEAR_TASK clears the existing task before QuizActivity
                        // starts, and show_dialog is passed as false. Without onSureOpenQuiz, the
                        // sure button only closes the dialog.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
