/*
 * Finds one device location and hands it to a LocationCallback. It also offers two static helpers
 * that guess the country from the SIM, the mobile network or the configured locale. startLocating
 * first scans cached fixes and returns the first one that is recent, accurate and away from 0,0.
 * Otherwise it subscribes the network and GPS listeners and posts a 7-second timeout on a Handler.
 * The first usable live fix cancels the timeout and both subscriptions, while the timeout removes
 * both listeners and reports null. stopLocationUpdates undoes the same pieces from outside.
 */
package android.support.v7;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.rallenix.local.helpers.DebugLog;

import java.util.Locale;

public class LocationFinder {

    /**
     * Order matters: cached fixes are checked passive first, then network, then GPS, and the first
     * acceptable one wins.
     */
    private String[] providers = {LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
    /**
     * Assigned by startLocating and null until then, which is why stopLocationUpdates checks it.
     */
    private LocationManager locationManager;
    /**
     * Gets either a usable fix or null when the timeout fires.
     */
    private LocationCallback callback;
    /**
     * Created only when live updates are requested, on the thread that called startLocating, so
     * that thread needs a Looper; it is not created when a cached fix is returned.
     */
    private Handler handler;

    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix near 0,0 is only logged, so this subscription, the other one and the timeout
            // all stay active and a later update can still answer.
            if (isZeroLocation(location)) {
                DebugLog.debug("ZAQ-UserLocation","GPS Location lat and lng are 0, checking" +
                        " another source");
            } else {
                // The timeout is cancelled before the callback runs and both listeners are removed
                // afterward, so no null or second fix follows this result.
                handler.removeCallbacks(timeoutRunnable);
                callback.onLocation(location);
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(networkListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Mirror of gpsListener for the network provider; whichever listener gets the first usable fix
     * also unregisters the other.
     */
    private LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (isZeroLocation(location)) {
                DebugLog.debug("ZAQ-UserLocation", "Network Location lat and" +
                        " lng are 0, checking another source");
            } else {
                handler.removeCallbacks(timeoutRunnable);
                callback.onLocation(location);
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(gpsListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Runs 7000 ms after live updates start if no usable fix arrived; removing both listeners
     * first means no late fix can follow the null.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            DebugLog.debug("ZAQ-UserLocation","Location not found. Return null");
            callback.onLocation(null);
        }
    };


    /**
     * Any exception from the provider query counts as disabled instead of propagating.
     */
    private boolean isProviderEnabled(String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns null both for a disabled provider and for one with no cached fix, so callers test
     * only for null.
     */
    private Location getEnabledLastLocation(String provider) {
        return isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
    }

    /**
     * The result arrives before this method returns when a cached fix qualifies, otherwise later
     * on the handler's thread from a listener or the timeout.
     */
    public void startLocating(Context context, LocationCallback callback) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
        Location location;

        for (String provider : providers) {
            if (isProviderEnabled(provider)) {
                location = getEnabledLastLocation(provider);
                // Age is truncated to whole minutes and must be under 90, and accuracy must be
                // under 1000 m: a fix 89 min 59 s old gives 89 and passes, one exactly 90 minutes
                // old gives 90 and is skipped.
                if (location != null && (System.currentTimeMillis() - location.getTime()) / 1000 / 60 < 90 && location.getAccuracy() < 1000) {

                    if (!isZeroLocation(location)) {
                        this.callback.onLocation(location);
                        return;
                    }
                    // A qualifying fix near 0,0 does not end the scan; the loop moves on to the
                    // next provider.
                    DebugLog.debug("ZAQ-UserLocation", "getLastKnownLocation lat and lng are 0, checking another source");
                }
            }
        }
        // The passive provider gets no live listener; the 0 ms and 0 m minimums let the first
        // available update through.
        if (isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        }
        if (isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        }

        // If neither provider is enabled, no listener is registered and the only outcome is the
        // null from the timeout.
        handler = new Handler();
        handler.postDelayed(timeoutRunnable, 7000);
    }

    // Coordinates within one degree of 0,0 are treated as missing
    private boolean isZeroLocation(Location location) {
        // Both coordinates must lie strictly inside (-1, 1): lat 0.5, lng 0.3 counts as zero, but
        // lat 0.5, lng 30.0 does not.
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return lat < 1 && lat > -1 && lng < 1 && lng > -1;
    }

    /**
     * The null checks let this run before startLocating; it cancels the pending timeout and both
     * live subscriptions without calling the callback.
     */
    public void stopLocationUpdates() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (locationManager != null) {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        }
    }

    /**
     * Receives a Location, or null when the timeout fires with no usable fix.
     */
    public static abstract class LocationCallback {
        public abstract void onLocation(Location location);
    }

    /**
     * Only two-letter ISO codes are accepted, and lowercasing with Locale.US keeps the result
     * independent of the device language, so SIM "GB" gives "gb". An exception in the telephony
     * step skips to the locale fallback, and an exception there yields null.
     */
    public static String getCountryCode(Context context) {
        String countryCode = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get countryCode from SIM card
            countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toLowerCase(Locale.US);
            }

            // Fall back to the network country on non-CDMA phones
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = tm.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2) {
                    return countryCode.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }

        // Fall back to the configured locale
        countryCode = null;
        try {
            // Unlike the telephony branches, this value gets no length check.
            countryCode = context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
        } catch (Exception e) {
        }

        return countryCode;
    }

    /**
     * Follows the same chain as getCountryCode but turns the two-letter code into a country name
     * through Locale.getDisplayCountry, in the default locale's language: "de" gives "Germany"
     * under an English default. An exception in the locale fallback yields null.
     */
    public static String getCountryName(Context context) {
        String countryName = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get country from SIM card
            countryName = tm.getSimCountryIso();
            if (countryName != null && countryName.length() == 2) {
                return new Locale("", countryName).getDisplayCountry();
            }

            // Fall back to the network country on non-CDMA phones
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryName = tm.getNetworkCountryIso();
                if (countryName != null && countryName.length() == 2) {
                    return new Locale("", countryName).getDisplayCountry();
                }
            }
        } catch (Exception e) {
        }

        // Fall back to the configured locale
        countryName = null;
        try {
            countryName = context.getResources().getConfiguration().locale.getDisplayCountry();
        } catch (Exception e) {
        }

        return countryName;
    }

}
