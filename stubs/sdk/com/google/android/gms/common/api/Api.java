// Stand-in for Google Play services' Api: a token naming an API (Plus.API) for GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
