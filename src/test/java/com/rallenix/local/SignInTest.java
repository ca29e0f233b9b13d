/*
 * Robolectric tests run LogInActivity's Facebook and Google sign-in against the stubbed SDKs and a
 * StubServer, which is loaded before each test with accounts whose birthdays are computed from
 * today. Each test picks an account through a system property that the stubs read, builds a fresh
 * activity and clicks a sign-in button. It then waits either for LookingActivity to start with a
 * matching Person or for a snackbar text. The snackbars list is the state the activity and the
 * checks share: watchSnackbars clears it and hooks the content view, so it must run on each new
 * activity before anything can show a message.
 */
package com.rallenix.local;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.activities.LookingActivity;
import com.rallenix.local.objects.Person;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: sign in with Facebook or Google on the sign-in screen, on to LookingActivity or refused. */
public class SignInTest extends AppTest {

    private LogInActivity activity;
    /** The texts of the snackbars shown on the activity (the progress bar's animation runs the clock on fast). */
    private final List<String> snackbars = new ArrayList<>();

    @Before
    public void loadAccounts() throws Exception {
        // The adults turned 18 yesterday, so an age off around the birth month shows as 17.
        LocalDate birthday = LocalDate.now().minusYears(18).minusDays(1);
        File data = new File("target/signin.json");
        // The resource is a format string. Its placeholders get the birthday as MM/dd/yyyy and as
        // ISO yyyy-MM-dd (LocalDate.toString), and the result is written under target for the
        // server, so the resource itself never changes.
        Files.writeString(data.toPath(), String.format(Files.readString(Path.of("src/test/resources/signin.json")),
                birthday.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), birthday.toString()));
        StubServer.start(data);
        StubServer.reset();
    }

    @Test
    public void anAdultSignsInWithFacebook() {
        // The account key "adult" becomes the stub token; the expected age of 18 follows from the
        // computed birthday.
        signIn("stubs.facebook.account", "adult", R.id.fb_login_button);
        assertPerson("1101", "Ada", "Lane", "18");
    }

    @Test
    public void facebookRefusalsShowTheirMessages() {
        // Each signIn builds a new activity and clears the list, so each wait below matches only
        // messages from its own sign-in.
        signIn("stubs.facebook.account", "minor", R.id.fb_login_button);
        waitForSnackbar(R.string.not_adult);
        signIn("stubs.facebook.account", "declined", R.id.fb_login_button);
        waitForSnackbar(R.string.facebook_no_permission);
        signIn("stubs.facebook.account", "nomail", R.id.fb_login_button);
        waitForSnackbar(R.string.facebook_no_permission);
        // an unreadable profile is fetched three times, then refused
        signIn("stubs.facebook.account", "nogender", R.id.fb_login_button);
        waitForSnackbar(R.string.facebook_time_out2);
    }

    @Test
    public void anExpiredFacebookTokenIsRefusedOnceAndNotFetchedAgain() throws Exception {
        // The token is set before the activity is built, so the refusal comes without any click.
        AccessToken.setCurrentAccessToken(new AccessToken("expired"));   // the Graph answers error 190
        ActivityController<LogInActivity> c = Robolectric.buildActivity(LogInActivity.class).create();
        activity = c.get();
        watchSnackbars();
        // watchSnackbars runs after create and before start and resume, so a message shown while
        // the activity comes up is still caught.
        c.start().postCreate(null).resume().visible();
        waitForSnackbar(R.string.facebook_no_permission);
        Thread.sleep(500);                                 // a fetch started again would be answered by now
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);  // and its messages shown
        assertFalse(snackbars.contains(activity.getString(R.string.facebook_time_out2)));
    }

    @Test
    public void googleRefusesAMinorAndSignsOutThenAnAdultGoesOn() {
        signIn("stubs.google.account", "minor@example.com", R.id.google_sign_in_button);
        waitForSnackbar(R.string.not_adult);
        // Only the property changes, so the same activity takes the second click after the minor's
        // refusal.
        System.setProperty("stubs.google.account", "adult@example.com");
        activity.findViewById(R.id.google_sign_in_button).performClick();
        assertPerson("2101", "Ada", "Lane", "18");
    }

    @Test
    public void googleWithoutBirthdayAsksOnceForTheAge() {
        signIn("stubs.google.account", "nobirthday@example.com", R.id.google_sign_in_button);
        waitFor("the birthday dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();  // no age typed: asked again
        // Idling lets the dialog, shown again after the empty answer, come up before the latest
        // dialog is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText)).setText("25");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertPerson("2103", "Bo", "Dale", "25");
        // the next sign-in takes the age stored under the Google id
        signIn("stubs.google.account", "nobirthday@example.com", R.id.google_sign_in_button);
        assertPerson("2103", "Bo", "Dale", "25");
    }

    @Test
    public void anActivityResultWhileFacebookSignsInIsTakenAndTheSignInGoesOn() {
        System.setProperty("stubs.facebook.account", "adult");
        // The login starts before any activity exists, with a null activity, and only the current
        // token is awaited; the activity built next must carry on from there.
        LoginManager.getInstance().logInWithReadPermissions(null, Collections.singletonList("public_profile"));
        waitFor("Facebook token", () -> AccessToken.getCurrentAccessToken() != null);
        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_CANCELED, null);  // a cancelled Google resolution
        assertPerson("1101", "Ada", "Lane", "18");
    }

    private void signIn(String property, String account, int button) {
        System.setProperty(property, account);
        // The current AccessToken lives for the whole process, so without logging out a new
        // activity could see the previous account's token.
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        watchSnackbars();
        activity.findViewById(button).performClick();
    }

    private void watchSnackbars() {
        snackbars.clear();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // findViewById searches the added view and its descendants, so a snackbar
                        // is recognised wherever its text view sits, and other added views are
                        // skipped; the text is read at the moment of adding.
                        TextView text = child.findViewById(R.id.snackbar_text);
                        if (text != null) snackbars.add(text.getText().toString());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
    }

    private void assertPerson(String id, String firstName, String lastName, String age) {
        waitFor("LookingActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookingActivity.class.getName(), intent.getComponent().getClassName());
        Person person = intent.getParcelableExtra("person");
        // One joined string shows all four fields on failure, e.g. expected "1101 Ada Lane 18".
        assertEquals(id + " " + firstName + " " + lastName + " " + age,
                person.getId() + " " + person.getFirstName() + " " + person.getLastName() + " " + person.getAge());
    }

    /** Waits for a snackbar with the message; while another one shows, the clock moves on till it gives way. */
    private void waitForSnackbar(int message) {
        String text = activity.getString(message);
        waitFor("snackbar " + text, () -> {
            // The clock moves, 100 ms per poll, only while a snackbar view is present. The list
            // keeps every text since the last clear, so an earlier snackbar with the same text
            // also ends the wait.
            if (activity.findViewById(R.id.snackbar_text) != null) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            return snackbars.contains(text);
        });
    }
}
