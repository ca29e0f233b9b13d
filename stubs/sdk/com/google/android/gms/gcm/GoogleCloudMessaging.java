// Stand-in for Google Play services' GoogleCloudMessaging: register(senderIds) gives this process's registration id (random, made once). Pushes reach the app by starting its
// GcmListenerService with the data as extras.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String REGISTRATION_ID = UUID.randomUUID().toString().replace("-", "");
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String register(String... senderIds) throws IOException {
        return REGISTRATION_ID;
    }
}
