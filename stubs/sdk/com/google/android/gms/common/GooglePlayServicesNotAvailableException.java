// Stand-in for Google Play services' GooglePlayServicesNotAvailableException, which the app catches
// (LogInActivity). The stand-ins never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
