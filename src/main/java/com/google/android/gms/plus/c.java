package com.google.android.gms.plus;

import android.support.v7.gc;

/**
 * Callers compiling against this method get a deprecation warning.
 */
public interface c {
  @Deprecated
  gc a(com.google.android.gms.common.api.GoogleApiClient client);
}
