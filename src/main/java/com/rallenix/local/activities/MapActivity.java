/*
 * Lets the user pick a location on a map, by tapping, by searching an address, by the my-location
 * button or by choosing from a list whose row 0 is the current location and whose other rows come
 * from the server. Each move puts a single marker on the point and writes its reverse-geocoded
 * address into the search field. On save the marker is compared, after truncating coordinates to a
 * few decimals, against the stored location, the GPS fix and the saved list. The result either
 * leaves with no change, stores the GPS point as the real location, or stores the point as a
 * temporary active location (sending new points to the server) and restarts on the looking screen.
 */
package com.rallenix.local.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.LocationFinder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rallenix.local.R;
import com.rallenix.local.activities.dialogs.MapDialog;
import com.rallenix.local.adapters.LocationsAdapter;
import com.rallenix.local.helpers.CountryTiers;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.MyApplication;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapActivity extends FragmentActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback {

    /**
     * Static, so the last GPS fix seen here survives into later instances and serves as the
     * fallback when the map has no current fix.
     */
    private static LatLng lastKnownLocation;
    private GoogleMap googleMap;
    private LatLng defaultLocation;
    private ArrayList<String> locationNames = new ArrayList<>();
    private LatLng[] savedLatLngs;
    private Marker marker;
    private EditText searchField;
    private Person person;
    private int retryCount;
    /**
     * -1 means the point came from a search or from onMapClick. 0 is the "current location" row.
     * n > 0 is saved entry savedLatLngs[n - 1].
     */
    private static int selectedLocation;
    /**
     * Static but recomputed in every onCreate from the device country; only the "other" tier gets
     * StartApp ads on this screen.
     */
    private static boolean adsEnabled = false;
    private StartAppAd startAppAd = new StartAppAd(this);
    private boolean pendingResume;
    /**
     * Static, so the intro dialog check runs at most once per process, in addition to the
     * persisted flag checked in showMapDialogOnce.
     */
    private static boolean mapDialogShown;
    private RecyclerView savedLocationsView;
    private RecyclerView.Adapter locationsAdapter;
    private LocationsAdapter.OnLocationClickListener itemClickListener;
    /**
     * Per instance: the interstitial in onPostResume is shown once per creation of this activity,
     * not on each resume.
     */
    private boolean interstitialShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adsEnabled = CountryTiers.isOtherCountry(LocationFinder.getCountryCode(getApplicationContext()));

        if (adsEnabled) {
            StartAppSDK.init(this, getResources().getString(R.string.startAppSdk), false);
        }

        setContentView(R.layout.activity_map);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2);
        // The map arrives asynchronously in onMapReady; until then googleMap is null, which is why
        // the marker and camera helpers check it.
        mapFragment.getMapAsync(this);

        // defaultLocation is the stored location; if nothing is stored it stays null and later
        // truncation and camera calls see null.
        person = PreferencesStore.getLocation(getApplicationContext());
        if (person != null) {
            defaultLocation = new LatLng(person.getLatitude(), person.getLongitude());
        }

        setupLocationsList();
        loadSavedLocations();
        setupSearchAndButtons();
        showMapDialogOnce(savedInstanceState);
    }

    private void showMapDialogOnce(Bundle savedInstanceState) {
        // A null bundle means a fresh start, not a recreation, so rotating the screen does not
        // trigger the dialog again.
        if (savedInstanceState == null && !mapDialogShown) {
            mapDialogShown = true;
            // The flag is read and set in one call, so the dialog opens only the first time the
            // app ever reaches this branch.
            boolean dialogAlreadyShown = PreferencesStore.checkAndSetFlag(getApplicationContext(), "map_dialog");
            if (!dialogAlreadyShown) {
                startActivity(new Intent(this, MapDialog.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsEnabled) startAppAd.onResume();
        if (pendingResume) pendingResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adsEnabled) startAppAd.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (adsEnabled && !interstitialShown) {
            interstitialShown = true;
            startAppAd.showAd();
            startAppAd.loadAd();
            DebugLog.debug("ZAQ-MapActivity","Interstitial was shown");
        }
    }

    private void setupLocationsList() {
        savedLocationsView = (RecyclerView) findViewById(R.id.r_view_loactions);
        // Row 0 is always the current-location entry; saved names appended later start at row 1,
        // which is why positions are shifted by one against savedLatLngs.
        locationNames.add(getResources().getString(R.string.curr_saved_location));

        itemClickListener = new LocationsAdapter.OnLocationClickListener() {
            @Override
            public void onLocationClick(int position) {
                onLocationSelected(position);
            }
        };

        locationsAdapter = new LocationsAdapter(locationNames, itemClickListener, getApplicationContext(), 0);
        savedLocationsView.setAdapter(locationsAdapter);
        // Set layout manager to position the items
        savedLocationsView.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        savedLocationsView.setLayoutManager(llm);
        savedLocationsView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Requests the saved locations for this person from the server; on error it asks again through
     * hasRetriesLeft, and on success it appends the names and refreshes the list on the UI thread.
     */
    private void loadSavedLocations() {
        ServerApi.LocationsListener locationsListener = new ServerApi.LocationsListener() {
            @Override
            public void onLoaded(LatLng[] latLngs, ArrayList<String> addresses) {
                if (latLngs != null || addresses != null) {
                    locationNames.addAll(addresses);
                    savedLatLngs = latLngs;
                    // The list is rebuilt through runOnUiThread because views must be touched on
                    // the UI thread, whatever thread this callback arrives on.
                    runOnUiThread(updateLocationsTask);
                }
            }

            @Override
            public void onError() {
                if (hasRetriesLeft()) {
                    loadSavedLocations();
                } else {
                    retryCount = 0; // reset the counter
                }
            }
        };
        ServerApi serverApi = new ServerApi(getApplicationContext(), locationsListener, person);
        serverApi.getLocation();
    }

    /**
     * Counts failures and allows a retry while the count stays below three: errors 1 and 2 return
     * true and reload, error 3 returns false, so there are at most three requests before onError
     * resets the count to zero.
     */
    private boolean hasRetriesLeft() {
        int MAX_RETRIES = 3;
        retryCount++;
        return retryCount < MAX_RETRIES;
    }

    private void setupSearchAndButtons() {
        ImageView searchBtn = (ImageView) findViewById(R.id.btn_search);
        ImageView saveBtn = (ImageView) findViewById(R.id.btn_save);
        searchField = (EditText) findViewById(R.id.et_search);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //search
                    handled = true;
                    searchAddress();
                }
                return handled;
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_search:
                        searchAddress();
                        break;
                    case R.id.btn_save:
                        DebugLog.debug("ZAQ-MapActivity", "SaveLocation");
                        onSaveClicked();
                        break;
                }
            }
        };
        searchBtn.setOnClickListener(listener);
        saveBtn.setOnClickListener(listener);
    }

    private void searchAddress() {
        // A search always counts as a free point, not a list row, for the save logic.
        selectedLocation = -1; // not selected
        String searchText = searchField.getText().toString();
        DebugLog.log("ZAQ-MapActivity", "address: " + searchText);
        // Text must have at least two non-blank characters; a single letter such as "a" is ignored
        // without any message.
        if (searchText.trim().length() > 1) {
            if (geocodeAddress(searchText) != null) { //get latLng
                moveCameraTo(geocodeAddress(searchText)); //move map camera
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Moves the marker and camera to the chosen row. Row n above 0 uses savedLatLngs[n - 1]. Row 0
     * tries the map's live fix (caching it in lastKnownLocation), then the cached fix, then the
     * stored defaultLocation. Row 0 does nothing until the map is ready.
     */
    private void onLocationSelected(int posiotion) {
        selectedLocation = posiotion;

        if (posiotion != 0) {
            moveCameraTo(savedLatLngs[posiotion - 1]); // decrement by 1 because index 0 is the current location
        } else if (googleMap != null) {
            Location myLocation = googleMap.getMyLocation();
            if (myLocation != null) {
                LatLng realLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                lastKnownLocation = realLatLng;
                moveCameraTo(realLatLng);
            } else if (lastKnownLocation != null) {
                moveCameraTo(lastKnownLocation);
            } else {
                moveCameraTo(defaultLocation);
                DebugLog.debug("ZAQ-MapActivity", "GPS off or not ready yet");
            }
        }
    }

    //This must be ran on ui thread
    private Runnable updateLocationsTask = new Runnable() {
            @Override
            public void run() {
                // More than one name means at least one saved location was loaded, since row 0 is
                // always present.
                if (locationNames != null && locationNames.size() > 1) {
                    refreshLocationsList();
                }
            }
        };

    /**
     * Rebuilds the list with the highlighted row set to the saved entry matching the stored
     * location after truncation; with no match row 0 stays selected, and if several match the last
     * one wins. Example: a match at savedLatLngs[1] selects row 2.
     */
    private void refreshLocationsList() {
        /* check all the saved locations to see if the current location matches
           any of them (then make that the selected item) */
        int selectedPos = 0;
        if (savedLatLngs != null) {
            for (int i = 0; i < savedLatLngs.length; i++) {
                double latSaved  = savedLatLngs[i].latitude;
                double latSaved2 = truncateCoordinate(latSaved);
                double locLat2 = truncateCoordinate(defaultLocation.latitude);
                double lonSaved  = savedLatLngs[i].longitude;
                double lonSaved2 = truncateCoordinate(lonSaved);
                double locLon2   = truncateCoordinate(defaultLocation.longitude);
                if (latSaved2 == locLat2 && lonSaved2 == locLon2) {
                    selectedPos = i + 1; // need to increment by 1 because the first location is not from the list
                }
            }
        }
        /* create a new adapter with the newly changed content */
        locationsAdapter = new LocationsAdapter(locationNames, itemClickListener, getApplicationContext(), selectedPos);
        savedLocationsView.setAdapter(locationsAdapter);
    }

    private Runnable saveMarkerTask = new Runnable() {
        @Override
        public void run() {
            saveMarkerToTemp();
        }
    };

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMapClickListener(this);

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                DebugLog.log("ZAQ-MapActivity", "onMyLocationButtonClick");
                Location myLocation = googleMap.getMyLocation();
                if (myLocation != null) {
                    LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    //Move Marker to there
                    placeMarker(latLng);
                    // update the the selected item on the locations-list to be the LocationDot
                    locationsAdapter = new LocationsAdapter(locationNames, itemClickListener, getApplicationContext(), 0);
                    savedLocationsView.setAdapter(locationsAdapter);
                }
                // Returning false lets the map's default behaviour, moving the camera to the
                // user's location, still run after the marker is placed.
                return false;
            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true; //return true to consume event and prevent further processing
            }
        });

        // The my-location layer must be on for getMyLocation, used by the row 0 and save logic, to
        // return a fix.
        googleMap.setMyLocationEnabled(true);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 10));
        placeMarker(defaultLocation);
    }

    /**
     * Null targets are ignored. The marker is placed first, so the search field shows the new
     * address, and the camera then animates for 1500 ms to zoom 10 with a 30-degree tilt; if the
     * map is not ready a toast is shown instead.
     */
    private void moveCameraTo(LatLng moveTo) {
        if (moveTo != null) {
            //move marker to where camera is going to be
            placeMarker(moveTo);
            if (checkMapReady()) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(moveTo).zoom(10).bearing(0).tilt(30).build();
                //Move Camera to moveTo location
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);
                }
            }
        }
    }

    @Override
    public void onMapClick(LatLng coordinate) {
        // A tap is a free point, so the list selection is reset to -1 before the marker moves.
        selectedLocation = -1;
        placeMarker(coordinate);
    }

    /**
     * Keeps at most one marker by removing the previous one first, then fills the search field
     * with the point's reverse-geocoded address; before the map is ready nothing happens.
     */
    private void placeMarker(LatLng latLng) {
        if (latLng != null) {
            if (googleMap != null) {
                removeMarker();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                marker = googleMap.addMarker(markerOptions);
                String address = getAddressText(latLng);
                searchField.setText(address);
            }
        }
    }

    private void removeMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /**
     * The activity finishes and the looking screen starts in a new task that clears the old one,
     * flagged to show that discovery options changed.
     */
    private void openLookingScreen() {
        finish();
        Intent intent = new Intent(this, LookingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("newDiscoveryOptions",true);
        startActivity(intent);
    }

    /**
     * Returns the first geocoder match for the text, or null for empty text, no match or any
     * exception.
     */
    private LatLng geocodeAddress(String searchAddress) {
        LatLng latLng = null;
        if (searchAddress != null && !searchAddress.isEmpty()) {
            try {
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocationName(searchAddress, 1);
                if (addresses != null && addresses.size() > 0) {
                    double latitude = addresses.get(0).getLatitude();
                    double longitude = addresses.get(0).getLongitude();
                    latLng = new LatLng(latitude, longitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return latLng;
    }

    /**
     * Builds "city, province, country" from the first reverse-geocoding result, skipping missing
     * parts and their separators. For a point resolving to Toronto, Ontario in Canada the text is
     * "Toronto, Ontario, CA". Returns an empty string when there is no result or an I/O error, and
     * also when the country code is null, because the equals check below then throws a caught
     * NullPointerException.
     */
    private String getAddressText(LatLng latLng) {
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        StringBuilder addressToSet = new StringBuilder();

        try {

            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                String countryCode = address.getCountryCode();
                String city = address.getLocality();
                String province = address.getAdminArea();

                // only US and CA keep the country code, others show the country name
                if (!countryCode.equals("US") && !countryCode.equals("CA")) {
                    countryCode = address.getCountryName();
                }
                // Separators are added only after a part already appended, so a result with only a
                // country gives just the country.
                if (city != null) addressToSet.append(city);
                if (province != null) {
                    if (city != null) addressToSet.append(", ");
                    addressToSet.append(province);
                }
                if (countryCode != null) {
                    if (province != null || city != null) addressToSet.append(", ");
                    addressToSet.append(countryCode);
                }


            }
        } catch (IOException | NullPointerException e) {
            DebugLog.log("ZAQ-MapActivity", "IOException | NullPointerException e");
            DebugLog.log("ZAQ-MapActivity", "Exception is: " + e.getMessage());
        }
        return addressToSet.toString();
    }

    private boolean checkMapReady() {
        if (googleMap == null) {
            Toast.makeText(this, R.string.map_is_no_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Writes the point and its address into the shared person, then stores it; saveNewLocation
     * later sends this same person to the server.
     */
    private void saveLocationToPrefs(LatLng latLng) {
        person.setLatitude(latLng.latitude);
        person.setLongitude(latLng.longitude);
        String formatedAddress = getAddressText(latLng);
        person.setAddress(formatedAddress);
        PreferencesStore.saveLocation(getApplicationContext(), person);
    }

    /**
     * Stores the marker as the temporary active location, sends the person, already updated by
     * saveLocationToPrefs, to the server, then moves to the looking screen.
     */
    private void saveNewLocation() {
        DebugLog.log("ZAQ-MapActivity", "=== ACTION ===: Location did not exist in DB. Check and save.");
        DebugLog.log("ZAQ-MapActivity", "=== MODE FREE ===");
        saveMarkerToTemp();
        ServerApi serverApi = new ServerApi(getApplicationContext(), person);
        serverApi.saveLocation();
        openLookingScreen();
    }

    private void saveMarkerToTemp() {
        // Reads the live marker, so it needs a placed marker; onSaveClicked calls it only after
        // checking that one exists.
        LatLng latLng = marker.getPosition();
        String formatedAddress = getAddressText(latLng);
        PreferencesStore.saveActiveLocation(getApplicationContext(), latLng.latitude, latLng.longitude, formatedAddress);
    }

    /**
     * Decides what a save does, comparing coordinates after truncateCoordinate. Leaves unchanged
     * when the marker matches the stored location, or when row 0 was chosen with no GPS fix. Saves
     * as the real location when the marker matches the GPS fix or row 0 was chosen. Otherwise
     * stores it and opens the looking screen, sending it to the server only if it is not among the
     * saved locations.
     */
    private void onSaveClicked() {
        if (marker != null) {
            LatLng latLng = marker.getPosition();
            Location location = googleMap.getMyLocation();

            double defaultLocLat2 = truncateCoordinate(defaultLocation.latitude);
            double defaultLocLon2 = truncateCoordinate(defaultLocation.longitude);
            double markerLat2 = truncateCoordinate(latLng.latitude);
            double markerLon2 = truncateCoordinate(latLng.longitude);

            // Example: a stored latitude of 40.71234 and a marker at 40.71299 both truncate to
            // 40.712, so with matching longitudes the save counts as no change.
            if ((markerLat2 == defaultLocLat2 && markerLon2 == defaultLocLon2) || (selectedLocation == 0 && location == null)) {
                exitWithoutChange();
            } else {
                LatLng gpsLoc = null;
                if (location != null) gpsLoc = new LatLng(location.getLatitude(), location.getLongitude());

                // location is tested first, so gpsLoc is read only when a fix exists.
                boolean isMarkerOnRealLocation = location != null && markerLat2 == truncateCoordinate(gpsLoc.latitude) && markerLon2 == truncateCoordinate(gpsLoc.longitude);
                DebugLog.log("ZAQ-MapActivity", "isMarkerOnRealLocation is :" + isMarkerOnRealLocation);

                // With row 0 chosen a fix must exist here, since the no-fix case already exited
                // above.
                if (isMarkerOnRealLocation || selectedLocation == 0) {
                    saveAsRealLocation(gpsLoc);
                } else {
                    // Membership is checked before prefs are written so the server call happens
                    // only for points not yet in the list.
                    boolean locationExistInDb = isInSavedLocations(latLng);
                    saveLocationToPrefs(latLng); // <-- SAVE LOCATION POINT HERE
                    if (!locationExistInDb) {
                        saveNewLocation();
                    } else {
                        DebugLog.log("ZAQ-MapActivity", "=== ACTION ===: Location exist in DB. Save to Shpref Temp!");
                        saveMarkerToTemp();
                        openLookingScreen();
                    }
                }
            }
        }
    }

    private void exitWithoutChange() {
        DebugLog.log("ZAQ-MapActivity", "=== ACTION ===: Location is not changed");
        finish();
        // Without a running main screen, finishing would leave nothing behind, so one is started.
        if (!MyApplication.isMainActivityRunning()) startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Stores the GPS point and clears any temporary active location, so the real location is used
     * again.
     */
    private void saveAsRealLocation(LatLng location) {
        /* Saves the GPS location and disables the temporary location */
        saveLocationToPrefs(location);
        DebugLog.log("ZAQ-MapActivity", "=== ACTION ===: Marker is on real location. Location saved to shpref");
        DebugLog.log("ZAQ-MapActivity", "=== ACTION ===: Disable temp location");
        PreferencesStore.clearActiveLocation(getApplicationContext());
        openLookingScreen();
    }

    /**
     * Returns true on the first saved point whose truncated latitude and longitude both equal the
     * candidate's; false when there are none or none match.
     */
    private boolean isInSavedLocations(LatLng latLng) {
        /* Check if the selected location is already in the saved locations list */
        boolean locationsDBSet = false;
        if (savedLatLngs != null) {
            for (LatLng savedLatLng : savedLatLngs) {
                double savedLat2 = truncateCoordinate(savedLatLng.latitude);
                double selectedLat2 = truncateCoordinate(latLng.latitude);
                double savedLon2 = truncateCoordinate(savedLatLng.longitude);
                double selectedLon2 = truncateCoordinate(latLng.longitude);
                if (savedLat2 == selectedLat2 && savedLon2 == selectedLon2) {
                    locationsDBSet = true;
                    return locationsDBSet;
                }
            }
        }
        return locationsDBSet;
    }

    /**
     * Truncates by cutting the decimal string, not by rounding, so the digits kept depend on the
     * integer part. 40.71299 becomes "40.712" (6 characters), -74.00601 becomes "-74.006" (7,
     * counting the sign), 123.456789 becomes "123.45", and a short value such as 5.0 is kept as
     * "5.0".
     */
    private double truncateCoordinate(double num) {
        String returnCh;

        try {
            String ch = String.valueOf(num);
            //if the number is negative then keep the first 7 characters of the number, else 6
            int negChar = (num<0)?7:6;

            //if the number is shorter than that, keep it intact
            if (ch.length() < negChar) {
                returnCh = ch;
            } else {
                returnCh = ch.substring(0, negChar);
            }
            return Double.valueOf(returnCh);
        } catch (Exception e) {
            Crashlytics.getInstance().core.log("num = " + num);
            Crashlytics.getInstance().core.logException(e);
            // If parsing fails the error is reported and the unmodified value is returned, so
            // comparisons then use full precision.
            return num;
        }
    }

}
