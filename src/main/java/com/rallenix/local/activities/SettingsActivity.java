/*
 * Shows the notification and distance-unit settings and offers log out, account deletion, the quiz
 * and the ignore list. onCreate binds the views and fills them from a Person loaded from
 * PreferencesStore, and only then attaches the change listeners, so loading does not trigger them.
 * Changes are written back in onPause to local storage and the server. A switched distance unit is
 * handled on back navigation by converting the stored radius and restarting LookingActivity.
 * Logging out happens in onResume when one of the two static flags has been set by other code.
 */
package com.rallenix.local.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.rallenix.local.R;
import com.rallenix.local.activities.dialogs.DeleteUserDialog;
import com.rallenix.local.activities.dialogs.LogOutDialog;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @Bind(R.id.btn_del_user) Button btn_del_user;
    @Bind(R.id.btn_log_out) Button btn_log_out;
    @Bind(R.id.btn_start_quiz) Button btn_start_quiz;
    @Bind(R.id.btn_ignore_list) Button btn_ignore_list;

    @Bind(R.id.checkbox_notif_match) CheckBox chbox_notif_match;
    @Bind(R.id.checkbox_notif_msg) CheckBox chbox_notif_msg;
    @Bind(R.id.checkbox_notif_msg_all) CheckBox chbox_notif_msg_all;
    @Bind(R.id.checkbox_notif_like) CheckBox chbox_notif_like;
    @Bind(R.id.checkbox_notif_alert) CheckBox chbox_notif_alert;
    @Bind(R.id.switch_km_mil) SwitchCompat switch_km_mil;

    // Set from outside; a log out is performed in onResume when either is true.
    public static boolean logOutRequested;
    public static boolean forceLogOut;
    private boolean unitChanged;  // true if settings changes require change of looking activity settings.
    private boolean saveSuppressed;  // true if saving the settings on pause is skipped
    /**
     * Stored notification settings and credentials. It keeps the values loaded in onCreate until
     * onPause writes the widget states into it, and hasChanges and saveRadius compare against it.
     */
    private Person p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized here so that FacebookSdk.isInitialized() in logOut normally
        // holds and LoginManager can be used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_settings);
        // Must come before any use of the bound fields, such as switch_km_mil two lines below.
        ButterKnife.bind(this);
        setupToolbar();
        switch_km_mil.setHighlightColor(getResources().getColor(R.color.gray_text));
        setupButtons();
        // The notification settings are loaded first, and then the credentials are added to the
        // same Person, which onPause later passes to ServerApi.
        p = PreferencesStore.loadNotificationSettings(this);
        PreferencesStore.loadCredentials(this, p);
        loadSettings();
        // Attached after loadSettings, so the stored msg and msg_all states are shown as loaded
        // and are not adjusted by the coupling rule.
        setupMessageCheckboxes();
    }

    private void setupMessageCheckboxes() {
        // Keeps msg_all implying msg. The nested setChecked calls fire this listener again but
        // match neither branch: unchecking msg unchecks msg_all, whose callback has isChecked
        // false, and checking msg_all checks msg, whose callback has isChecked true, so there is
        // no loop.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.checkbox_notif_msg && !isChecked)  // When msg unchecked uncheck and msg_all
                    chbox_notif_msg_all.setChecked(false);
                else                                                           // When msg_all checked check msg too
                if (buttonView.getId() == R.id.checkbox_notif_msg_all && isChecked)
                    chbox_notif_msg.setChecked(true);
            }
        };
        chbox_notif_msg.setOnCheckedChangeListener(onCheckedChangeListener);
        chbox_notif_msg_all.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Without a toolbar view in the layout no action bar is set. The navigation icon routes
     * through onBackPressed, so a changed unit is handled the same way as with the back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.return_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * One listener serves all four buttons and dispatches on the clicked view's id; any other id
     * does nothing.
     */
    private void setupButtons() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_start_quiz:
                        startQuiz();
                        break;
                    case R.id.btn_ignore_list:
                        startIgnoreList();
                        break;
                    case R.id.btn_log_out:
                        startLogOutDialog();
                        break;
                    case R.id.btn_del_user:
                        startDeleteUser();
                        break;
                }
            }
        };
        btn_del_user.setOnClickListener(onClickListener);
        btn_log_out.setOnClickListener(onClickListener);
        btn_start_quiz.setOnClickListener(onClickListener);
        btn_ignore_list.setOnClickListener(onClickListener);
    }

    private void loadSettings() {
        // onPause writes the checkbox states back in the same order.
        chbox_notif_match.setChecked(p.isNotifyMatch());
        chbox_notif_msg.setChecked(p.isNotifyMessage());
        chbox_notif_msg_all.setChecked(p.isNotifyMsgAll());
        chbox_notif_like.setChecked(p.isNotifyLike());
        chbox_notif_alert.setChecked(p.isNotifyAlert());
        // Any stored value other than 0 is shown as miles.
        if (p.getDistanceUnit() == 0) switch_km_mil.setChecked(false);             // Checked means miles
        else switch_km_mil.setChecked(true);
        // The listener is attached after the initial setChecked, so loading never sets
        // unitChanged. Only a change away from a stored 0 or 1 raises the flag, and a change back
        // lowers it.
        switch_km_mil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                unitChanged = (isChecked && p.getDistanceUnit() == 0) ||   // Changed from km to miles
                              (!isChecked && p.getDistanceUnit() == 1);    // Changed from miles to km
            }
        });
    }

    /**
     * Also runs when this activity returns to the front after LogOutDialog or DeleteUserDialog,
     * which are started on top of it without finishing it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared before logOut runs, so a later resume does not log out again.
        if (logOutRequested) {
            logOutRequested = false;
            logOut();
        }

        if (forceLogOut) {
            forceLogOut = false;
            logOut();
        }

    }

    /**
     * Runs before the activity leaves the front, including when it finishes. The current widget
     * states replace the notification fields and the unit in p, which is then saved locally and
     * through ServerApi.saveSettings.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!saveSuppressed && hasChanges()) {
            // 1 for miles and 0 for km, matching loadSettings.
            int value = (switch_km_mil.isChecked())?1:0;
            p.setNotificationSettings(chbox_notif_match.isChecked(),
                              chbox_notif_msg.isChecked(),
                              chbox_notif_msg_all.isChecked(),
                              chbox_notif_like.isChecked(),
                              chbox_notif_alert.isChecked(),
                              value);
            PreferencesStore.saveNotificationSettings(this, p);
            new ServerApi(getApplicationContext(), p).saveSettings();
        }
    }

    /**
     * True when any checkbox differs from the value in p, or when the switch shows a different
     * unit than the stored one. The unit is tracked by unitChanged rather than by reading the
     * switch.
     */
    private boolean hasChanges() {
        return  p.isNotifyMatch() != chbox_notif_match.isChecked() ||
                p.isNotifyMessage() != chbox_notif_msg.isChecked() ||
                p.isNotifyMsgAll() != chbox_notif_msg_all.isChecked() ||
                p.isNotifyLike() != chbox_notif_like.isChecked() ||
                p.isNotifyAlert() != chbox_notif_alert.isChecked() ||
                unitChanged;
    }

    /**
     * The back key and the toolbar arrow both land here. With a changed unit the radius is
     * converted and LookingActivity is restarted; otherwise the default back handling runs. This
     * runs while the activity is still resumed, so p still holds the unit from before the switch
     * when saveRadius reads it.
     */
    @Override
    public void onBackPressed() {
        if (unitChanged) {
            saveRadius();
            returnToLooking();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Finishes this screen and starts LookingActivity as the root of a new, cleared task, with
     * newDiscoveryOptions set to true.
     */
    private void returnToLooking() {
        finish();
        Intent intent = new Intent(this, LookingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("newDiscoveryOptions", true);
        startActivity(intent);
    }

    /**
     * Converts the stored radius, kept in getRadius(), to the new unit. Integer division
     * truncates, for example 100 km becomes 6200 / 100 = 62 miles, and 62 miles becomes 992 / 10 =
     * 99 km. Results are capped at 1242 miles or 2000 km.
     */
    private void saveRadius() {
        final int MAX_MILES = 1242;  // 2000 km converted to miles
        // A separate Person with the person settings, which hold the radius. This local p shadows
        // the field, so this.p below is the one whose unit was loaded in onCreate.
        Person p = PreferencesStore.loadPersonSettings(this);
        PreferencesStore.loadCredentials(this, p);
        int radius = p.getRadius();
        int newRadius;
        DebugLog.log("ZAQ-SettingsActivity", "Radius before: " + radius);
        if (this.p.getDistanceUnit() == 0) {   // Unit changed from km to miles
            DebugLog.log("ZAQ-SettingsActivity", "km to miles");
            newRadius = (radius * 62) / 100;
            if (newRadius > MAX_MILES) newRadius = MAX_MILES;
        }
        else {                        // Unit changed from miles to km
            DebugLog.log("ZAQ-SettingsActivity", "miles to km");
            newRadius = (radius * 16) / 10;
            // A radius of 2100 km would give 1302 miles and be capped to 1242; 1300 miles would
            // give 2080 km and be capped to 2000.
            if (newRadius > 2000) newRadius = 2000;
        }
        DebugLog.log("ZAQ-SettingsActivity", "Radius after: " + newRadius);
        p.setRadius(newRadius);
        // The new radius is saved locally first and then sent with ServerApi.setOptions.
        PreferencesStore.savePersonSettings(this, p);
        new ServerApi(getApplicationContext(), p).setOptions();
    }

    private void startLogOutDialog() {
        Intent intent = new Intent(this, LogOutDialog.class);
        startActivity(intent);
    }

    /**
     * Marks the user logged out, ends the Facebook session when the SDK is ready, then finishes
     * and starts LogInActivity in a fresh task.
     */
    private void logOut() {
        DebugLog.debug("SettingsActivity", "LogOut");
        PreferencesStore.setLoggedOut(getApplicationContext(), true);
        // clear facebook login
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        // signOutOnConnect is only set while LogInActivity.loginType equals 1.
        if (LogInActivity.loginType == 1) LogInActivity.signOutOnConnect = true;
        finish();
        goToLogIn();
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every other activity of the task, so back from the
     * login screen does not return into these screens.
     */
    private void goToLogIn() {
        Intent intent = new Intent(this, LogInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Like the log-out dialog, DeleteUserDialog is only opened on top of this screen, which stays
     * in the back stack.
     */
    private void startDeleteUser() {
        DebugLog.debug("SettingsActivity", "Delete");
        Intent intent = new Intent(this, DeleteUserDialog.class);
        startActivity(intent);
    }

    /**
     * Finishes this screen and makes QuizActivity the root of a cleared task, with show_dialog set
     * to false.
     */
    private void startQuiz() {
        DebugLog.debug("SettingsActivity", "actionStartQuiz");
        finish();
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("show_dialog", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Opened on top, so back returns here.
     */
    private void startIgnoreList() {
        DebugLog.debug("SettingsActivity", "actionStartIgnoreList");
        Intent intent = new Intent(this, IgnoreListActivity.class);
        startActivity(intent);
    }
}
