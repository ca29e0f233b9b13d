package android.support.v7;

import android.content.Context;

import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;

public class il {

    private Person a;

    /**
     * Asks the server for photo links using the stored token and the person's city value. Photos
     * go to interests and the second array to preferences. A server error reports a().
     */
    public void a(Person person, final a callback, Context context) {

        this.a = person;

        DebugLog.log("ZAQ-FetchDataFromGoogle", "getPhotosFromGoogle");

        String token = PreferencesStore.getToken(context);

        ServerApi.PhotoListener photoListener = new ServerApi.PhotoListener() {

            @Override
            public void onLoaded(String[] photos, String[] preferences) {
                il.this.a.setInterests(photos);
                il.this.a.setPreferences(preferences);

                callback.a(il.this.a);
            }

            @Override
            public void onError() {
                callback.a();
            }

        };
        ServerApi api = new ServerApi(context, photoListener);
        api.getAlbumLinks(token, person.getCity());
    }

    public abstract static class a {

        public abstract void a(Person person);
        public abstract void a();

    }

}
