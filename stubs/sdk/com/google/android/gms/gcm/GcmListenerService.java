// Stand-in for Google Play services' GcmListenerService: when started with an intent it hands the
// intent's extras to onMessageReceived(from, data) directly on the calling (main) thread; "from" is the
// extra of that name (removed from data) or null. The service then runs its normal lifecycle.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras();
            String from = null;
            if (data != null) {
                from = data.getString("from");
                data.remove("from");
            }
            onMessageReceived(from, data);
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
