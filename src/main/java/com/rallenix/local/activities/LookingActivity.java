/*
 * Shows a waiting screen with pulsing icons while it finds the user's position and asks the server
 * for opponents, then hands the result to MainActivity. The launch extras pick the path: one key
 * schedules a result lookup after two seconds, the other takes a Person and either reuses a stored
 * location or asks LocationFinder for a fix. With no fix the server is asked with
 * forceLastLocation set, and if that search errors the coordinates geocoded from the country name
 * are tried. Server errors are retried through per-kind counters before an error status with a
 * try-again button appears. The stopped flag, set in onStop and onBackPressed, keeps a late
 * callback from launching MainActivity.
 */
package com.rallenix.local.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.LocationFinder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.rallenix.local.R;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.List;
import java.util.Locale;

public class LookingActivity extends AppCompatActivity {

	private static final String TAG = "ZAQ-LookingActivity";
	private Person person;
	/**
	 * The values only need to be distinct, since showStatus matches them in a switch and
	 * lastStatus carries them.
	 */
	private static final int STATUS_LOADING = 5;
	private static final int STATUS_NO_LOCATION_GPS = 3;
	private static final int STATUS_SERVER_ERROR = 4;
	private static final int STATUS_NO_LOCATION_NETWORK = 2;
	@Bind(R.id.btn_try_again)
	Button btn_try_again;
	@Bind(R.id.btn_login_last_loc)
	Button btn_login_last_loc;
	@Bind(R.id.tv_looking)
	TextView tv_looking;
	@Bind(R.id.tv_saved_loc)
	TextView tv_saved_loc;
	@Bind(R.id.gps_off)
	ImageView img_gps_off;
	@Bind(R.id.m)
	ImageView icon1;
	@Bind(R.id.e1)
	ImageView icon2;
	@Bind(R.id.e2)
	ImageView icon3;
	@Bind(R.id.t1)
	ImageView icon4;
	@Bind(R.id.a)
	ImageView icon5;
	@Bind(R.id.gps)
	ImageView icon6;
	@Bind(R.id.t2)
	ImageView icon7;
	/**
	 * Retry counters indexed by error kind: loadNewResults uses slot 8 and the error-code path of
	 * sendDbRequest uses slot 4; nothing here resets them, so each kind gets its retries once per
	 * activity instance.
	 */
	private int[] retryCounts = new int[10];
	private double longitude;
	/**
	 * Set true when there is no fix (no location from LocationFinder, or the last-location button)
	 * and false once coordinates are put on person; passed as-is to the ServerApi sync
	 * constructor.
	 */
	private boolean forceLastLocation;
	private double latitude;
	private LocationFinder locationHelper;
	private Handler handler;
	private boolean stopped;
	private Person savedLocation;
	/**
	 * Set when loadNewResults has run out of retries, so the try-again button repeats that lookup
	 * instead of restarting location.
	 */
	private boolean lastSearchFailed;
	private String serverErrorMessage;
	/**
	 * Its onResume and onPause are forwarded from the lifecycle methods below.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	Runnable adRunnable = new Runnable() {
		@Override
		public void run() {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, getResources().getString(R.string.startAppSdk), false);
		setContentView(R.layout.activity_looking);
		// Binding must come before setupClickListeners and startIconAnimations, which use the
		// bound views and would find them null otherwise.
		ButterKnife.bind(this);
		setupClickListeners();
		startIconAnimations();
		// With no extras, or with neither known key, nothing further starts and the screen keeps
		// animating.
		handleIntentExtras();
	}

	private void handleIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// This key is checked first, so it wins when both keys are present.
			if (extras.containsKey("newDiscoveryOptions")) {
				scheduleNewResults();
			} else if (extras.containsKey("person")) {
				person = extras.getParcelable("person");
				// The saved-location lookup takes the person read from the extras, and
				// checkSyncLoad reads the saved location it finds.
				showSavedLocation();
				checkSyncLoad();
			}
		}
	}

	private void startIconAnimations() {
		icon1.setVisibility(View.VISIBLE);
		icon2.setVisibility(View.VISIBLE);
		icon3.setVisibility(View.VISIBLE);
		icon4.setVisibility(View.VISIBLE);
		icon5.setVisibility(View.VISIBLE);
		icon6.setVisibility(View.VISIBLE);
		icon7.setVisibility(View.VISIBLE);

		// The offsets stagger the pulses from 0 to 800 ms, with uneven gaps of 100, 100, 200, 100,
		// 100 and 200 ms.
		icon1.startAnimation(createPulseAnimation(0));
		icon2.startAnimation(createPulseAnimation(100));
		icon3.startAnimation(createPulseAnimation(200));
		icon4.startAnimation(createPulseAnimation(400));
		icon5.startAnimation(createPulseAnimation(500));
		icon6.startAnimation(createPulseAnimation(600));
		icon7.startAnimation(createPulseAnimation(800));
	}

	/**
	 * Builds one 400 ms pulse about the view's centre: grow to 1.1 for 200 ms, then from 200 ms
	 * scale by 0.91 for 200 ms; the scales compose, so the view ends near 1.1 × 0.91 ≈ 1.001 of
	 * its size. With fill disabled it returns to normal size between runs.
	 */
	private AnimationSet createPulseAnimation(int delay) {
		ScaleAnimation up = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		up.setDuration(200);
		ScaleAnimation down = new ScaleAnimation(1f, 0.91f, 1f, 0.91f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		down.setDuration(200);
		down.setStartOffset(200);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(up);
		set.addAnimation(down);
		set.setFillBefore(false);
		set.setFillAfter(false);
		set.setFillEnabled(false);
		set.setStartOffset(delay);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarting with an 800 ms offset each time the set ends makes the pulse loop
				// until clearIconAnimations clears it.
				animation.reset();
				animation.setStartOffset(800);
				animation.startNow();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		return set;
	}

	private void clearIconAnimations() {
		icon1.clearAnimation();
		icon2.clearAnimation();
		icon3.clearAnimation();
		icon4.clearAnimation();
		icon5.clearAnimation();
		icon6.clearAnimation();
		icon7.clearAnimation();
		icon1.setVisibility(View.GONE);
		icon2.setVisibility(View.GONE);
		icon3.setVisibility(View.GONE);
		icon4.setVisibility(View.GONE);
		icon5.setVisibility(View.GONE);
		icon6.setVisibility(View.GONE);
		icon7.setVisibility(View.GONE);
	}

	/**
	 * Shows the note only when a stored location exists; the address is appended in brackets on a
	 * new line only when it is longer than two characters, so "AB" gives just the label while
	 * "Paris" adds " (Paris)".
	 */
	private void showSavedLocation() {
		savedLocation = PreferencesStore.restoreActiveLocation(getApplicationContext(), person);
		if (savedLocation == null) {
			tv_saved_loc.setVisibility(View.GONE);
		} else {
			tv_saved_loc.setVisibility(View.VISIBLE);
			String locationName = "";
			if (savedLocation.getAddress().length() > 2)
				locationName = "\n (" + savedLocation.getAddress() + ")";
			tv_saved_loc.setText(getResources().getString(R.string.used_last_location) + locationName);
		}
	}

	private void setupClickListeners() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_try_again:
						retry();
						break;
					case R.id.btn_login_last_loc:
						useLastLocation();
						break;
				}
			}
		};
		btn_try_again.setOnClickListener(clickListener);
		btn_login_last_loc.setOnClickListener(clickListener);
	}

	/**
	 * After a failed result lookup this reruns loadNewResults without switching to the loading
	 * status; slot 8 is already at 3, so another error shows the error again with no automatic
	 * retry. Otherwise it restarts location and shows loading.
	 */
	private void retry() {
		if (lastSearchFailed) {
			lastSearchFailed = false;
			loadNewResults();
		} else {
			checkGps();
			showStatus(STATUS_LOADING);
		}
	}

	private void useLastLocation() {
		showStatus(STATUS_LOADING);
		// No location step runs: the request goes out with the coordinates person already holds
		// and forceLastLocation set.
		forceLastLocation = true;
		sendDbRequest();
	}

	private void scheduleNewResults() {
		// Created on first use and reused by later calls.
		if (handler == null)
			handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadNewResults();
			}
		}, 2000);
	}


	/**
	 * Asks the server for people near the location kept in preferences; on error it retries
	 * through slot 8 (three attempts in all) and then marks the search as failed.
	 */
	private void loadNewResults() {
		DebugLog.log(TAG, "getNewResultsFromDB()");
		ServerApi.LookListener listener = new ServerApi.LookListener() {

			@Override
			public void onLoaded(Opponent[] opponents) {
				if (opponents != null)
					DebugLog.log(TAG, "gotResults: " + opponents.length);
				// A null array still starts MainActivity; only the log line is skipped.
				startMainActivity(opponents);
			}

			@Override
			public void onError() {
				DebugLog.log(TAG, "getNewResultsFromDB#onError");
				if (canRetry(8))
					loadNewResults();
				else {
					lastSearchFailed = true;
					showStatusDelayed(STATUS_SERVER_ERROR);
				}
			}
		};
		Person location = PreferencesStore.getLocation(this);
		ServerApi serverApi = new ServerApi(this, listener, location);
		serverApi.lookForPeople(1);
	}

	private void checkSyncLoad() {
		DebugLog.log(TAG, "checkSyncLoadProcess");
		// A stored location skips the location lookup and goes straight to the server request.
		if (savedLocation == null)
			checkGps();
		else
			sendDbRequest();
	}

	/**
	 * locationHelper is created once and kept so onStop can stop its updates. A fix is copied onto
	 * person and sent with forceLastLocation false; no fix sends with it true.
	 */
	private void checkGps() {
		DebugLog.log(TAG, "checkGPS");
		LocationFinder.LocationCallback callback = new LocationFinder.LocationCallback() {
			@Override
			public void onLocation(Location location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					person.setLatitude(latitude);
					person.setLongitude(longitude);
					forceLastLocation = false;
					sendDbRequest();
					// This check only logs: the request has already been sent, so a fix within one
					// degree of 0,0, such as 0.5, -0.3, is still used.
					if (latitude < 1 && latitude > -1 && longitude < 1 && longitude > -1)
						DebugLog.debug(TAG, "checkGPS - lat and lng are 0 !!!");
				} else {
					DebugLog.debug(TAG, "checkGPS - Try automatic to use last location saved on server");
					forceLastLocation = true;
					sendDbRequest();
				}
			}
		};
		if (locationHelper == null)
			locationHelper = new LocationFinder();
		locationHelper.startLocating(this, callback);
	}

	/**
	 * Each call builds a new listener and ServerApi and calls sync. Results start MainActivity, a
	 * plain error falls back to tryCountryLocation, and an error code clears ServerApi.syncing and
	 * retries.
	 */
	private void sendDbRequest() {
		DebugLog.log(TAG, "sendDBRequest");
		ServerApi.SearchListener listener = new ServerApi.SearchListener() {
			@Override
			public void onError() {
				DebugLog.debug(TAG, "sendDBRequest# lastLocationNotFound");
				tryCountryLocation();
			}

			@Override
			public void onErrorCode(String errorCode) {
				DebugLog.debug(TAG, "sendDBRequest# serverError");
				ServerApi.syncing = false;
                // Slot 4: the first and second error codes resend; the third keeps the code for
                // the error text and shows the server-error status.
                if (canRetry(4))
                    sendDbRequest();
                else {
                    serverErrorMessage = errorCode;
                    showStatusDelayed(STATUS_SERVER_ERROR);
                }
			}

			@Override
			public void onLoaded(Opponent[] opponents) {
				DebugLog.debug(TAG, "sendDBRequest# startMainActivity");
				startMainActivity(opponents);
			}
		};
		new ServerApi(getApplicationContext(), listener, person, forceLastLocation).sync();
	}

	/**
	 * Uses the coordinates geocoded from the device's country name and resends with them. A
	 * missing country, no match, or a result within one degree of 0,0 ends in the turn-on-GPS
	 * status instead, so unlike checkGps the near-zero case blocks the request here.
	 */
	private void tryCountryLocation() {
		String country = LocationFinder.getCountryName(getApplicationContext());
		DebugLog.log(TAG, "country: " + country);
		LatLng countryLatLng = getCountryLatLng(country);
		if (countryLatLng != null) {
			latitude = countryLatLng.latitude;
			longitude = countryLatLng.longitude;
			if (latitude < 1 && latitude > -1 && longitude < 1 && longitude > -1)
				DebugLog.debug(TAG, "tryToGetLocationFromCountry - lat and lng are 0 !!!");
			else {
				DebugLog.debug(TAG, "tryToGetLocationFromCountry - Succeed");
				forceLastLocation = false;
				person.setLatitude(latitude);
				person.setLongitude(longitude);
				sendDbRequest();
				return;
			}
		}
		showStatusDelayed(STATUS_NO_LOCATION_GPS);
	}

	/**
	 * Returns the first geocoder match, or null for a null or empty name, no match, or any
	 * exception thrown by the lookup.
	 */
	private LatLng getCountryLatLng(String country) {
		if (country != null && !country.isEmpty()) {
			try {
				Geocoder gc = new Geocoder(getApplicationContext(), Locale.getDefault());
				List<Address> addressList = gc.getFromLocationName(country, 1);
				if (addressList != null && addressList.size() > 0) {
					double lat = addressList.get(0).getLatitude();
					double lng = addressList.get(0).getLongitude();
					return new LatLng(lat, lng);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Does nothing while stopped, so results arriving after the user left do not reopen the main
	 * screen. Otherwise it clears the logged-out flag, finishes this screen, starts MainActivity
	 * in a fresh task with the opponents, then runs the ad.
	 */
	private void startMainActivity(Opponent[] opponents) {
		if (!stopped) {
			PreferencesStore.setLoggedOut(getApplicationContext(), false);
			finish();
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("opponents", opponents);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			runOnUiThread(adRunnable);
		}
	}

	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	private static int lastStatus;

	/**
	 * Adds no delay: runOnUiThread runs statusRunnable at once when already on the UI thread and
	 * posts it otherwise.
	 */
	private void showStatusDelayed(int status) {
		lastStatus = status;
		runOnUiThread(statusRunnable);
	}

	private Runnable statusRunnable = new Runnable() {
		@Override
		public void run() {
			showStatus(lastStatus);
		}
	};

	/**
	 * Resets to an error layout first (try-again shown, icons stopped and hidden, the other button
	 * and GPS image hidden), then each case adjusts it; LOADING undoes the reset. An unknown code
	 * keeps the reset with tv_looking unchanged.
	 */
	private void showStatus(int status) {
		btn_try_again.setVisibility(View.VISIBLE);
		clearIconAnimations();
		btn_login_last_loc.setVisibility(View.GONE);
		img_gps_off.setVisibility(View.GONE);
		switch (status) {
			case STATUS_NO_LOCATION_GPS:
				Toast.makeText(getApplicationContext(), getString(R.string.no_location), Toast.LENGTH_SHORT).show();
				tv_looking.setText(getString(R.string.turn_on_gps));
				img_gps_off.setVisibility(View.VISIBLE);
				break;
			case STATUS_NO_LOCATION_NETWORK:
				tv_looking.setText(getString(R.string.no_location));
				btn_login_last_loc.setVisibility(View.VISIBLE);
				img_gps_off.setVisibility(View.VISIBLE);
				break;
			case STATUS_SERVER_ERROR:
				tv_looking.setText(getString(R.string.server_error) +" (" +serverErrorMessage + ")");
				break;
			case STATUS_LOADING:
				tv_looking.setText(getString(R.string.looking_for));
				btn_try_again.setVisibility(View.GONE);
				btn_login_last_loc.setVisibility(View.GONE);
				startIconAnimations();
				break;
		}
	}

	// Counts attempts per error kind; allows two retries before giving up
	private boolean canRetry(int key) {
		// retryCounts has ten slots, so keys must be 0 to 9.
		return ++retryCounts[key] < 3;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
		if (stopped)
			stopped = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugLog.log(TAG, "onStop();");
		// Server callbacks can still arrive after this; startMainActivity ignores them while
		// stopped is set.
		stopped = true;
		if (locationHelper != null)
			locationHelper.stopLocationUpdates();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static ServerApi.syncing flag, which sendDbRequest also clears on error
		// codes.
		ServerApi.syncing = false;
	}

	@Override
	public void onBackPressed() {
		// Set before super so a callback arriving while the screen finishes skips starting
		// MainActivity.
		stopped = true;
		super.onBackPressed();
	}
}
