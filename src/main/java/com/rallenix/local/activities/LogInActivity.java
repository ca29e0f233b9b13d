/*
 * Runs the login screen, where a user signs in through Facebook or a Google Plus client and is
 * passed on to LookingActivity only when an age of 18 or more is known. onCreate starts a
 * background GCM and advertising-id lookup, asks ServerApi for ad settings, builds the Google
 * client and sets up Facebook. The Google path settles the age from the profile, a saved
 * preference or a dialog. The Facebook path takes the age from the fetched Person, behind a
 * 5-second timeout and per-path retry counters. Errors go through postErrorCode, which parks a
 * code in a static field and shows a snackbar on the UI thread, and pressing back shows an exit ad
 * before leaving.
 */
package com.rallenix.local.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.FacebookDataFetcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.rallenix.local.R;
import com.rallenix.local.activities.dialogs.Ad;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;

public class LogInActivity extends AppCompatActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //=== Static fields
    private static int pendingErrorCode;
    /**
     * Set to 1 when the Google path signs in and 0 when Facebook data arrives for an adult; being
     * static, it outlives this activity instance.
     */
    public static int loginType;
    /**
     * Read in onConnected: when true, the next successful Google connection is used only to sign
     * out, and the flag is reset so later connections go on to sign-in.
     */
    public static boolean signOutOnConnect;
    /**
     * Filled by the GCM thread; set to null if registration throws a SecurityException, and left
     * at its earlier value if it throws IOException.
     */
    public static String gcmRegisterId;
    /**
     * Filled by the GCM thread after registration; left unchanged if the lookup fails or if
     * registration threw IOException.
     */
    public static String advertisingId;

    //=== Resources
    @Bind(R.id.google_sign_in_button)
    SignInButton googleSignInButton;
    /**
     * Enabled and given its read permissions in initFacebook only when no Facebook access token
     * exists at start.
     */
    @Bind(R.id.fb_login_button)
    LoginButton fbLoginButton;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    //=== Fields
    private ObjectAnimator progressAnimator;
    /**
     * Created on the first Facebook fetch and reused; each fetch posts facebookTimeoutRunnable on
     * it 5 seconds ahead.
     */
    private Handler timeoutHandler;
    private GoogleApiClient googleApiClient;
    /**
     * Counters indexed by spot for canRetry: index 0 counts Facebook timeouts, index 1 counts
     * Facebook data errors.
     */
    private int[] retryCounts = new int[3];
    private CallbackManager callbackManager;
    /**
     * True while a Google resolution screen started from onConnectionFailed is open, so a second
     * failure does not start another; cleared in onActivityResult.
     */
    private boolean isResolvingConnection = false;
    /**
     * True from a user-started Google connect until onConnected or a non-OK resolution result;
     * onConnectionFailed offers a resolution only while it is true.
     */
    private boolean isSigningIn = false;
    /**
     * Built with the activity itself; onResume, onPause and back presses are forwarded to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    //=== Ad.java
    private String adPhotoUrl;
    /**
     * Together with adPhotoUrl, filled by loadAdConfig's listener and passed as intent extras when
     * showExitAd starts Ad.
     */
    private String adLink;

    /**
     * Runs gcmRegisterRunnable; onDestroy drops the reference once the thread has terminated.
     */
    private Thread gcmThread;
    /**
     * Assigned in startGcmRegistration before the thread starts, so the runnable finds it set.
     */
    private GoogleCloudMessaging gcmClient;

    /**
     * Set from the ServerApi response; false until a response arrives and after an error, so
     * showExitAd then uses the StartApp ad.
     */
    private boolean isOwnAdShown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // StartApp is initialised here, before initFacebook can call showAd on startAppAd.
        StartAppSDK.init(this, getResources().getString(R.string.startAppSdk), false);
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView, since the views are looked up in that layout, and
        // must come before initFacebook, which uses fbLoginButton.
        ButterKnife.bind(this);
        PreferencesStore.clearPrefs(this);
        startGcmRegistration();
        loadAdConfig();
        // The activity serves as both connection and failure callback; the client connects only
        // when toggleGoogleSignIn or onActivityResult calls connect.
        googleApiClient = new GoogleApiClient.Builder(this, this, this).addApi(Plus.API).build();
        initFacebook();
    }


    @Override
    public void onClick(View view) {
        // Only the Google button is handled here; Facebook login goes through the callback
        // registered in initFacebook.
        switch (view.getId()) {
            case R.id.google_sign_in_button:
                toggleGoogleSignIn();
                break;
        }
    }


    private void startLookingActivity(Person person) {
        // finish() removes this login screen from the back stack before LookingActivity starts
        // with the Person under the "person" extra.
        finish();
        Intent i = new Intent(this, LookingActivity.class);
        i.putExtra("person", person);
        startActivity(i);
    }


    /**
     * Shows the bar with its progress animated from 1 to 100 over 3 seconds, back and forth
     * without end, or hides it and cancels the animator; the hide branch checks for null because
     * showErrorMessage can call it before any show.
     */
    private void showProgress(boolean show) {

        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1, 100);
            progressAnimator.setDuration(3000);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
            progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
            progressAnimator.start();
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
        }
    }


    /**
     * Acts as a toggle: a connected client is signed out, otherwise a connection starts whose
     * outcome arrives in onConnected or onConnectionFailed.
     */
    private void toggleGoogleSignIn() {
        Log.d("ZAQ-LoginActivity", "onGoogleSignInClicked");
        if (googleApiClient.isConnected()) {
            Log.d("ZAQ-LoginActivity", "mGoogleApiClient.isConnected()");
            signOutGooglePlus();
            showSnackbar("Signed out");
        } else {
            showSnackbar("Signing in");
            // Set before connect() so onConnectionFailed knows the user started this attempt and
            // may show a resolution.
            isSigningIn = true;
            googleApiClient.connect();
        }
    }


    @Override
    public void onConnected(Bundle bundle) {

        Log.d("ZAQ-LoginActivity", "Google onConnected: " + bundle);
        Log.d("ZAQ-LoginActivity", "mGoogleApiClient.isConnected(): " + googleApiClient.isConnected());
        Log.d("ZAQ-LoginActivity", "connectionResult: " + googleApiClient.getConnectionResult(Plus.API).isSuccess());
        Log.d("ZAQ-LoginActivity", "AccountName: " + Plus.AccountApi.getAccountName(googleApiClient));
        Log.d("ZAQ-LoginActivity", "CurrentPerson: " + Plus.PeopleApi.getCurrentPerson(googleApiClient));

        // Clearing the flag ends the user-started attempt, so a later failure will not open a
        // resolution.
        isSigningIn = false;

        if (signOutOnConnect) {
            signOutOnConnect = false;
            signOutGooglePlus();

        } else {
            // The token fetch runs in the background while handleGoogleSignedIn proceeds at once,
            // so LookingActivity may start before the token is stored.
            fetchGoogleAccessToken();
            handleGoogleSignedIn();
        }
    }


    /**
     * Requests an OAuth2 token for the account name with the given scope on an AsyncTask thread
     * and stores it through PreferencesStore; on IOException or GoogleAuthException nothing is
     * stored and null reaches onPostExecute.
     */
    private void fetchGoogleAccessToken() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                try {
                    token = GoogleAuthUtil.getToken(getApplicationContext(), Plus.AccountApi.getAccountName(googleApiClient),
                            "oauth2:https://picasaweb.google.com/data/");
                    PreferencesStore.setToken(getApplicationContext(), token);
                } catch (IOException | GoogleAuthException transientEx) {
                    transientEx.printStackTrace();
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                // the token itself is not logged
                Log.d("ZAQ-LoginActivity", "Access token retrieved:" + (token != null));
            }
        }.execute();
    }


    /**
     * Builds a Person from the Google profile and decides by age: over 17 goes to LookingActivity,
     * 1 to 17 posts error 100 and signs out, and 0 falls back to an age saved under the Google id
     * or, failing that, to the birthday dialog.
     */
    private void handleGoogleSignedIn() {

        if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {

            com.google.android.gms.plus.model.people.Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            String email = Plus.AccountApi.getAccountName(googleApiClient);
            String imageUrl = currentPerson.getImage().getUrl();
            String id = currentPerson.getId();
            String sex; //Gender and Age
            // getGender() == 0 maps to "male"; every other value maps to "female".
            if (currentPerson.getGender() == 0) {
                sex = "male";
            } else {
                sex = "female";
            }
            // "0" means the age is unknown. It is replaced only when hasBirthday() is true.
            String age = "0";
            if (currentPerson.hasBirthday()) {
                age = AppUtils.getAgeFromYmd(currentPerson.getBirthday());
            }
            String lastName = currentPerson.getName().getFamilyName();
            String firstName = currentPerson.getName().getGivenName();
            String myId = id.concat("@#$");
            Person person = new Person(id, sex, firstName, lastName, email, age, myId);

            // Both URLs replace the last two characters with a size: for "abc50",
            // smallPhotosUrl[0] becomes "abc100" and photosUrl[0] becomes "abc500"; only index 0
            // of the six-slot arrays is filled.
            if (imageUrl != null && imageUrl.length() > 10) {
                String[] photosUrl = new String[6];
                String[] smallPhotosUrl = new String[6];
                smallPhotosUrl[0] = imageUrl.substring(0, imageUrl.length() - 2).concat("100"); //small size
                photosUrl[0] = imageUrl.substring(0, imageUrl.length() - 2).concat("500"); //normal size
                person.setPhotoUrls(photosUrl); //photos_url[]
                person.setSmallPhotoUrls(smallPhotosUrl); //small_photos_url[]
                PreferencesStore.savePhotosAndAbout(getApplicationContext(), person);
                DebugLog.log("ZAQ-LoginActivity", "small_photos_url[0]: " + smallPhotosUrl[0]);
                DebugLog.log("ZAQ-LoginActivity", " photos_url[0]: " + photosUrl[0]);
            }

            loginType = 1;
            // age is "0" or the helper's result: for example "25" gives 25 and goes straight on,
            // while "16" gives error 100.
            int ageYears = Integer.valueOf(age);

            if (ageYears > 17) {
                person.setAge(String.valueOf(ageYears));
                startLookingActivity(person);
            } else if (ageYears > 0) { //it is < 18
                postErrorCode(100); //user is not allowed to use the app (code100)
                signOutGooglePlus();
            } else //age is 0
            {
                // The key is the Google id, the same key askBirthday writes, so an age typed in
                // the dialog can be found here on a later sign-in.
                ageYears = PreferencesStore.getIntPref(getApplicationContext(), id);

                if (ageYears == 0) //SharedPreference has no age
                {
                    askBirthday(person, id);

                } else //age is available in SharedPreference
                {
                    person.setAge(String.valueOf(ageYears));
                    startLookingActivity(person);
                }
            }
        } else {
            Log.d("ZAQ-LoginActivity", "Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) == null");
            showSnackbar("Error");
        }
    }


    /**
     * Shows a non-cancelable dialog with the keyboard open, so the flow goes on only through OK;
     * the answer follows the same 18-year rule as handleGoogleSignedIn and, for an adult, is saved
     * under the Google id.
     */
    private void askBirthday(final Person person, final String id) {
        View rootView = View.inflate(this, R.layout.dialog_birthday, null);
        final EditText editText = (EditText) rootView.findViewById(R.id.editText);
        AlertDialog.Builder alert = new AlertDialog.Builder(LogInActivity.this);
        alert.setTitle(getResources().getString(R.string.how_old));
        alert.setView(rootView);
        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int age;
                try {
                    age = Integer.valueOf(editText.getText().toString().trim());
                } catch (NumberFormatException e) { // no age typed: asked again
                    askBirthday(person, id);
                    return;
                }

                // For example, typing 17 posts error 100 and signs out; typing 18 saves 18 and
                // opens LookingActivity.
                if (age < 18) {
                    postErrorCode(100);
                    signOutGooglePlus();
                } else {
                    person.setAge(String.valueOf(age));
                    PreferencesStore.setIntPref(getApplicationContext(), id, age);
                    startLookingActivity(person);
                }
            }
        });
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }


    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("ZAQ-LoginActivity", "onConnectionFailed:" + result);

        // A resolution is offered only for an attempt the user started and only if none is already
        // open; failures from other connects are just logged.
        if (!isResolvingConnection && isSigningIn) {

            if (result.hasResolution()) {
                try {
                    // Request code 0 is the code onActivityResult checks before reconnecting after
                    // the resolution screen.
                    result.startResolutionForResult(this, 0);
                    isResolvingConnection = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e("ZAQ-LoginActivity", "Could not resolve ConnectionResult.", e);
                    isResolvingConnection = false;
                    // If the resolution screen cannot be launched, connecting again retries;
                    // isSigningIn stays true, so a new failure reaches this branch again.
                    googleApiClient.connect();
                }
            } else {
                showSnackbar("Error");
            }
        }
    }


    /**
     * Clears the default account before disconnecting, so the saved account choice is not reused
     * on the next connect; does nothing when not connected.
     */
    private void signOutGooglePlus() {
        Log.d("ZAQ-LoginActivity", "signOutGooglePlus    - mGoogleApiClient.isConnected(): " + googleApiClient.isConnected());
        if (googleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();
        }
    }


    /**
     * The SDK is initialised before isFacebookLoggedIn reads the access token. With a stored
     * token, data is fetched at once; otherwise a StartApp ad is shown and the next one loaded,
     * and the login callbacks and button permissions are set up.
     */
    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());

        if (isFacebookLoggedIn()) {
            fetchFacebookData();

        } else {
            startAppAd.showAd();
            startAppAd.loadAd();
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance()
                    .registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            DebugLog.log("ZAQ-LoginActivity", "FaceBook Log In - onSuccess()");
                            DebugLog.log("ZAQ-LoginActivity", "Granted: " + loginResult.getRecentlyGrantedPermissions().toString());
                            DebugLog.log("ZAQ-LoginActivity", "Denied: " + loginResult.getRecentlyDeniedPermissions().toString());

                            // Any recently denied permission, for example user_photos, ends the
                            // attempt through onFacebookNoPermission instead of a data fetch.
                            if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
                                DebugLog.log("ZAQ-LoginActivity", "fbCallbackManager ### onSuccess - Not All permissions granted");
                                onFacebookNoPermission();
                            } else {
                                fetchFacebookData();
                            }
                        }

                        @Override
                        public void onCancel() {
                            DebugLog.log("ZAQ-LoginActivity", "FaceBook Log In - onCancel()");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            DebugLog.log("ZAQ-LoginActivity", "FaceBook Log In - onError()");
                        }
                    });

            fbLoginButton.setEnabled(true);
            fbLoginButton.setReadPermissions("public_profile", "user_birthday",
                    "email", "user_friends", "user_photos");
        }
    }


    /**
     * Returns true only when a current access token exists; otherwise, once the SDK is
     * initialised, it logs out any leftover LoginManager state and returns false.
     */
    private boolean isFacebookLoggedIn() {

        if (LoginManager.getInstance() != null) {
            if (AccessToken.getCurrentAccessToken() != null) {
                DebugLog.log("ZAQ-LoginActivity", "User is logged in");
                return true;
            } else if (FacebookSdk.isInitialized()) {
                LoginManager.getInstance().logOut();
            }
        }
        return false;
    }


    /**
     * Starts a profile request and a 5-second timeout side by side; each callback removes the
     * timeout, and each call, retries included, posts its own.
     */
    private void fetchFacebookData() {
        showProgress(true);

        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }

        timeoutHandler.postDelayed(facebookTimeoutRunnable, 5000);
        DebugLog.log("ZAQ-LoginActivity", "getDataFromFaceBook");

        FacebookDataFetcher.Callback callback = new FacebookDataFetcher.Callback() {
            @Override
            public void onResult(Person person) {

                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacks(facebookTimeoutRunnable);
                }
                showProgress(false);
                DebugLog.log("ZAQ-LoginActivity", "getDataFromFacebook ### onResult");

                // The Facebook path uses the fetched age as given: "18" starts LookingActivity,
                // "17" posts error 100 without logging out.
                int age = Integer.valueOf(person.getAge());
                FlurryAgent.setAge(age);

                if (age > 17) {
                    loginType = 0;
                    startLookingActivity(person);
                } else {
                    postErrorCode(100); //user is not allowed to use the app (code100)
                }
            }

            @Override
            public void onError() {
                DebugLog.log("ZAQ-LoginActivity", "getDataFromFacebook ### onError");

                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacks(facebookTimeoutRunnable);
                }

                // Data errors retry twice through counter 1, then error 1 is shown.
                if (canRetry(1)) {
                    fetchFacebookData();
                } else {
                    postErrorCode(1);
                }
            }

            @Override
            public void onNoPermission() {
                DebugLog.log("ZAQ-LoginActivity", "getDataFromFacebook ### onNoPermission");
                onFacebookNoPermission();
            }
        };
        new FacebookDataFetcher().fetchProfile(callback);
    }


    /**
     * Cancels the pending timeout so it cannot retry after this failure, shows error 2, logs out
     * of Facebook so the next press starts a fresh login, and re-enables the button.
     */
    private void onFacebookNoPermission() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(facebookTimeoutRunnable);
        }
        postErrorCode(2); //because of not all permissions granted
        LoginManager.getInstance().logOut();
        fbLoginButton.setEnabled(true);
    }


    /**
     * @return false -> the number of the trials (3 per 1 session) is over,
     * return true  -> a trial is left
     */
    private boolean canRetry(int spot) {
        // The counter is raised before the test: calls 1 and 2 for a spot return true, call 3 and
        // later return false, so each spot allows two retries per activity instance and never
        // resets.
        if (++retryCounts[spot] < 3) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Callable from background callbacks: the code is parked in the static field and errorRunnable
     * reads it on the UI thread, where the snackbar is built.
     */
    private void postErrorCode(int code) {
        LogInActivity.pendingErrorCode = code;
        runOnUiThread(errorRunnable);
    }


    /**
     * Fires 5 seconds after a Facebook fetch unless a callback or onPause removes it; retries use
     * counter 0, separate from data errors, and once spent it calls showErrorMessage(0) directly
     * instead of going through postErrorCode.
     */
    private Runnable facebookTimeoutRunnable = new Runnable() {

        @Override
        public void run() {

            if (canRetry(0)) {
                fetchFacebookData();
            } else {
                showErrorMessage(0);
            }
        }
    };


    private Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            showErrorMessage(pendingErrorCode);
        }
    };


    //=== Error code 0 is the time out
    private void showErrorMessage(int errorCode) {
        // Progress is hidden for every code; codes other than 0, 1, 2 and 100 show no message.
        showProgress(false);

        switch (errorCode) {

            case 0:
                showSnackbar(getString(R.string.facebook_time_out));
                break;

            case 1: //Facebook data request failed
                showSnackbar(getString(R.string.facebook_time_out2));
                break;

            case 2: //Facebook permissions
                showSnackbar(getString(R.string.facebook_no_permission));
                break;

            case 100: //Under 18, we send error code from this Activity
                showSnackbar(getString(R.string.not_adult));
                break;
        }
    }


    private void showSnackbar(String message) {
        // The snackbar attaches to the activity's content root, and its text view is recoloured
        // white.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        View v = snackbar.getView();
        TextView text = (TextView) v.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        Log.d("ZAQ-LoginActivity", "onActivityResult:" + requestCode + ":" + responseCode + ":" + data);
        // Null when Facebook was already logged in at start, so no login callbacks were set up.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, responseCode, data);

        // Request code 0 is the one passed to startResolutionForResult: a cancelled resolution
        // ends the user attempt so no further resolution opens, and the client reconnects either
        // way.
        if (requestCode == 0) {
            if (responseCode != RESULT_OK) {
                isSigningIn = false;
            }

            isResolvingConnection = false;

            if (googleApiClient != null)
                googleApiClient.connect();
        }

        if (requestCode == 0) {
            // The same intent is also read as a Google Sign-In result; a successful one only logs
            // the account's display name and email.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // SIGN IN YUPII.
                GoogleSignInAccount acct = result.getSignInAccount();
                DebugLog.log("ZAQ-LoginActivity", acct.getDisplayName());
                DebugLog.log("ZAQ-LoginActivity", acct.getEmail());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app-event activation here pairs with deactivation in onPause.
        AppEventsLogger.activateApp(this);
        startAppAd.onResume();
        // A missing network only triggers a snackbar warning; nothing else is blocked.
        if (!AppUtils.isNetworkAvailable(getApplicationContext(), false)) {
            showSnackbar(getString(R.string.internet_connection_problem));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        startAppAd.onPause();
        // Dropping the pending timeout keeps a retry or timeout message from running while the
        // screen is paused.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(facebookTimeoutRunnable);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            // Disconnecting here ends the Google session whenever the screen stops; onConnected
            // runs again only after the next connect.
            googleApiClient.disconnect();
        }
    }


    @Override
    public void onBackPressed() {
        // The exit ad starts before super.onBackPressed finishes this activity.
        showExitAd();
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        //if the thread is not running, destroy it
        if (gcmThread != null && gcmThread.getState() == Thread.State.TERMINATED) {
            gcmThread = null;
            DebugLog.debug("ZAQ-LoginActivity", "mRegisterGcm thread is terminated");
        }
        if (callbackManager != null) {
            callbackManager = null;
        }
        super.onDestroy();
    }


    /**
     * Calls getUsStatus; the listener only stores the answer for showExitAd, so a back press
     * before any response uses the StartApp ad.
     */
    private void loadAdConfig() {
        ServerApi.StatusListener listener = new ServerApi.StatusListener() {
            @Override
            public void onStatus(Boolean isOwnAd, String photoUrl, String link) {
                LogInActivity.this.isOwnAdShown = isOwnAd;
                LogInActivity.this.adPhotoUrl = photoUrl;
                LogInActivity.this.adLink = link;
            }

            @Override
            public void onError() {
                LogInActivity.this.isOwnAdShown = false;
            }
        };
        ServerApi serverApi = new ServerApi(getApplicationContext(), listener);
        serverApi.getUsStatus();
    }


    /**
     * An installed partner app always gives the StartApp interstitial; otherwise the ServerApi
     * flag chooses between starting Ad with the stored photo and link, and the StartApp
     * interstitial.
     */
    private void showExitAd() {

        if (AppUtils.isPartnerAppInstalled(getApplicationContext())) {
            DebugLog.log("ZAQ-LoginActivity", "Interstitial was shown (StartApp)");
            startAppAd.onBackPressed();
        } else if (isOwnAdShown) {
            DebugLog.log("ZAQ-LoginActivity", "Our ad was shown");
            Intent intent = new Intent(this, Ad.class);
            intent.putExtra("photo", adPhotoUrl);
            intent.putExtra("link", adLink);
            startActivity(intent);
        } else {
            DebugLog.log("ZAQ-LoginActivity", "Interstitial was shown (StartApp)");
            startAppAd.onBackPressed();
        }
    }


    /**
     * Runs only when Play services report SUCCESS; the client is created before the thread starts
     * so the runnable finds it set.
     */
    private void startGcmRegistration() {
        if (isPlayServicesAvailable()) {
            DebugLog.debug("ZAQ-LoginActivity", "Before creating new thread");
            gcmClient = GoogleCloudMessaging.getInstance(this);
            gcmThread = new Thread(gcmRegisterRunnable, "ZAQ-GcmThread");
            gcmThread.start();
        }
    }


    private Runnable gcmRegisterRunnable = new Runnable() {

        @Override
        public void run() {

            // Outer catch: an IOException from register skips the advertising-id lookup entirely,
            // since the inner catch handles only SecurityException.
            try {
                try {
                    // The sender id is the two string resources joined in order.
                    String senderId = getResources().getString(R.string.google_project_number1) + getResources().
                            getString(R.string.google_project_number2);
                    gcmRegisterId = gcmClient.register(senderId); //gcm registration_id
                    DebugLog.debug("ZAQ-LoginActivity", "sGCMRegisterId: " + gcmRegisterId);
                } catch (SecurityException e) {
                    DebugLog.debug("ZAQ-LoginActivity", "registerGCM - SecurityException");
                    Crashlytics.getInstance().core.logException(e);
                    gcmRegisterId = null;
                }

                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    advertisingId = adInfo.getId(); //google advertising id
                    DebugLog.debug("ZAQ-LoginActivity", "sAdvertisingId: " + advertisingId);
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ex) {
                    // Advertising-id failures are reported to Crashlytics and leave advertisingId
                    // unchanged.
                    Crashlytics.getInstance().core.logException(ex);
                }
            } catch (IOException ex) {
                DebugLog.debug("ZAQ-LoginActivity", "IOException - internet connection problem");
            }
        }
    };


    private boolean isPlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Any result code other than SUCCESS, repairable ones included, counts as unavailable, so
        // GCM registration is skipped without prompting the user.
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }
}
