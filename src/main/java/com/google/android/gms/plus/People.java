/*
 * Deprecated lookup of the current Plus person through a client.
 */
package com.google.android.gms.plus;

import com.google.android.gms.plus.model.people.Person;

public interface People {
  @Deprecated
  Person getCurrentPerson(com.google.android.gms.common.api.GoogleApiClient client);
}
