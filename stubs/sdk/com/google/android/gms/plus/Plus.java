// Stand-in for Google Plus' Plus: c is the API, g the people API (a(client) getCurrentPerson), h the
// account API (b(client) getAccountName, a(client) clearDefaultAccount), all over what GoogleApiClient
// fetched when it connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {

    public static final Api c = new Api();

    public static final c g = client -> client.person;

    public static final Account h = new Account();

    public static class Account {

        /** getAccountName */
        public String b(GoogleApiClient client) {
            return client.accountName;
        }

        /** clearDefaultAccount */
        public void a(GoogleApiClient client) {
            client.accountName = null;
            client.person = null;
        }
    }
}
