// Stand-in for Google Plus' Plus: the API, the people API (getCurrentPerson) and the account API
// (getAccountName, clearDefaultAccount), all over what GoogleApiClient fetched when it connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {

    public static final Api API = new Api();

    public static final People PeopleApi = client -> client.person;

    public static final Account AccountApi = new Account();

    public static class Account {

        public String getAccountName(GoogleApiClient client) {
            return client.accountName;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.accountName = null;
            client.person = null;
        }
    }
}
