package android.support.v7;

import android.content.Context;

import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;

public class GoogleDataFetcher {

    private Person person;

    /**
     * Asks the server for photo links using the stored token and the person's e-mail. Photos go
     * to the photo URLs and the second array to the small photo URLs. A server error reports onError.
     */
    public void fetchProfilePhotos(Person person, final Callback callback, Context context) {

        this.person = person;

        DebugLog.log("ZAQ-FetchDataFromGoogle", "getPhotosFromGoogle");

        String token = PreferencesStore.getToken(context);

        ServerApi.PhotoListener photoListener = new ServerApi.PhotoListener() {

            @Override
            public void onLoaded(String[] photos, String[] preferences) {
                GoogleDataFetcher.this.person.setPhotoUrls(photos);
                GoogleDataFetcher.this.person.setSmallPhotoUrls(preferences);

                callback.onResult(GoogleDataFetcher.this.person);
            }

            @Override
            public void onError() {
                callback.onError();
            }

        };
        ServerApi api = new ServerApi(context, photoListener);
        api.getAlbumLinks(token, person.getEmail());
    }

    public abstract static class Callback {

        public abstract void onResult(Person person);
        public abstract void onError();

    }

}
