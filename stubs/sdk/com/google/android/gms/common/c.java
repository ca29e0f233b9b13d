// Stand-in for Google Play services' GooglePlayServicesNotAvailableException, under the short name the
// app catches (LogInActivity). The stand-ins never throw it.
package com.google.android.gms.common;

public class c extends Exception {
}
