package android.support.v7;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.objects.Person;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the current user's profile and profile-album photos through the Graph API and reports
 * the outcome to a Callback. Field person holds the person being filled in across the requests.
 */
public class FacebookDataFetcher {

    private Callback callback;
    private Person person;
    private Context context;

    /**
     * Asynchronous profile request. onResult on success; onNoPermission when email, birthday or
     * albums are missing or the error code is 190 or 2500; onError on code -1, on a parse error or
     * when there is no JSON.
     */
    public void fetchProfile(final Callback callback) {

        DebugLog.log("ZAQ-FetchDataFromFB", "getDataFromFacebook");

        this.callback = callback;

        GraphRequest request;
        request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "me",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            DebugLog.log("ZAQ-FetchDataFromFB", "graphResponse.getError().getErrorCode(): " + response.getError().getErrorCode());
                            DebugLog.log("ZAQ-FetchDataFromFB", "graphResponse.getError().getErrorMessage(): " + response.getError().getErrorMessage());

                            // Only these codes trigger a callback here and return. After any other
                            // error the JSON check below still runs.
                            switch (response.getError().getErrorCode()) {
                                case -1:
                                    callback.onError();
                                    return;
                                case 190:
                                case 2500:
                                    callback.onNoPermission();
                                    return;
                            }
                        }

                        JSONObject jsonObject = response.getJSONObject();
                        if (jsonObject != null) {
                            try {

                                DebugLog.log("ZAQ-FetchDataFromFB", "JSON: " + jsonObject.toString());

                                // All three fields are required. A missing birthday or albums
                                // takes the same onNoPermission path as a missing email.
                                if ((jsonObject.isNull("email")) ||
                                        (jsonObject.isNull("birthday")) ||
                                        (jsonObject.isNull("albums"))) {
                                    DebugLog.log("ZAQ-FetchDataFromFB", "No email or birthday permissions");
                                    callback.onNoPermission();
                                } else {
                                    // getString throws JSONException on an absent key. A missing
                                    // gender, name or third_party_id therefore ends in onError
                                    // through the catch, not in onNoPermission.
                                    String fb_id = jsonObject.getString("id");
                                    String gender = jsonObject.getString("gender");
                                    String email = jsonObject.getString("email");
                                    String dob = jsonObject.getString("birthday");
                                    String first_name = jsonObject.getString("first_name");
                                    String last_name = jsonObject.getString("last_name");
                                    String third_party_id = jsonObject.getString("third_party_id");
                                    DebugLog.log("ZAQ-FetchDataFromFB", "third_party_id: " + third_party_id);
                                    String age = AppUtils.getAgeFromMdy(dob);

                                    // Crash reports are tagged with the user's name, id and email
                                    // before the person is handed on.
                                    Crashlytics.setUserName(first_name + " " + last_name);
                                    Crashlytics.setUserIdentifier(fb_id);
                                    Crashlytics.setUserEmail(email);

                                    person = new Person(
                                            fb_id, gender, first_name, last_name, email, age, third_party_id
                                    );

                                    callback.onResult(person);
                                }
                            } catch (JSONException e) {
                                DebugLog.log("ZAQ-FetchDataFromFB", "JSONException");
                                e.printStackTrace();
                                callback.onError();
                            }
                        } else {
                            DebugLog.log("ZAQ-FetchDataFromFB", "jsonObject == null");
                            callback.onError();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // albums.limit(1) only checks that albums can be read. This request uses no album data
        // beyond the null check.
        parameters.putString("fields", "birthday,email,gender,first_name,last_name,third_party_id, albums.limit(1){id,name}");
        request.setParameters(parameters);
        // This method returns before the callback has run.
        request.executeAsync();
    }

    /**
     * Looks for the album named "Profile Pictures" among the first 30 albums, stores its id with
     * setAlbumId, then loads that album's photos. It blocks in executeAndWait, so it must not
     * be called on the main thread.
     */
    public void fetchProfilePhotos(Person person, final Callback callback, Context context) {

        this.person = person;
        this.callback = callback;
        this.context = context;

        DebugLog.log("ZAQ-FetchDataFromFB", "getPhotosFromFacebook");

        GraphRequest request;
        request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "me",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsonObject = response.getJSONObject();
                        // Without a body or an albums object the callback gets onError, and no photo
                        // request is made.
                        if ((jsonObject != null) && (!jsonObject.isNull("albums"))) {
                            DebugLog.log("ZAQ-FetchDataFromFB", "Try to get photos url from facebook");

                            try {
                                JSONArray dataArray = jsonObject.getJSONObject("albums").getJSONArray("data");
                                boolean found = false;
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject innerJsonObj = dataArray.getJSONObject(i);
                                    DebugLog.log("ZAQ-FetchDataFromFB", "innerJsonObj: " + innerJsonObj.toString());
                                    String albumName = innerJsonObj.getString("name");
                                    // The match is on the exact name. If no album matches, the
                                    // callback gets onError and no photo request is made.
                                    if (albumName.equals("Profile Pictures")) {
                                        FacebookDataFetcher.this.person.setAlbumId(innerJsonObj.getString("id"));
                                        DebugLog.log("ZAQ-FetchDataFromFB", "Setting photos id...");
                                        found = true;
                                        break;
                                    }
                                }
                                DebugLog.log("ZAQ-FetchDataFromFB", "Photos id is: " + FacebookDataFetcher.this.person.getAlbumId());
                                // Chains the photo request. The success callback is sent from
                                // there, not from here.
                                if (found)
                                    fetchAlbumPhotos();
                                else
                                    callback.onError();
                            } catch (JSONException exc) {
                                DebugLog.debug("ZAQ-FetchDataFromFB", "JSONException - Can not get albums from facebook");
                                callback.onError();
                            }
                        } else {
                            DebugLog.debug("ZAQ-FetchDataFromFB", "JSONException - There is no albums on facebook");
                            callback.onError();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "albums.limit(30){id,name}");
        request.setParameters(parameters);
        request.executeAndWait();
    }

    // Loads up to six photos of the profile album and hands the person to the stored callback
    private void fetchAlbumPhotos() {

        GraphRequest request;
        request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + person.getAlbumId() + "/photos",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsonObject = response.getJSONObject();
                        if (jsonObject != null) {
                            try {
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                DebugLog.log("ZAQ-FetchDataFromFB", "dataArray.length: " + dataArray.length());
                                // Six fixed slots. Fewer photos leave trailing nulls, and an empty
                                // album leaves all six null.
                                String[] smallPhotoUrls = new String[6];
                                String[] photoUrls = new String[6];
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject innerJsonObj = dataArray.getJSONObject(i);
                                    // Picture URLs go to the small photo URLs and source URLs to the
                                    // photo URLs, at the same index.
                                    smallPhotoUrls[i] = innerJsonObj.getString("picture");
                                    photoUrls[i] = innerJsonObj.getString("source");

                                    // Stops after index 5, so the six-slot arrays are never
                                    // overrun.
                                    if(i == 5) break;
                                }

                                person.setPhotoUrls(photoUrls);
                                person.setSmallPhotoUrls(smallPhotoUrls);

                                PreferencesStore.savePhotosAndAbout(context, person);
                                // Only a URL longer than five characters replaces the stored small
                                // photo.
                                if ((smallPhotoUrls[0] != null) && (smallPhotoUrls[0].length() > 5))
                                    PreferencesStore.setSmallPhoto(context, smallPhotoUrls[0]);

                            } catch (JSONException e) {
                                // A parse error skips saving, but the callback below still fires.
                                DebugLog.debug("ZAQ-FetchDataFromFB", "JSON Exception while was parsing photos urls");
                            }
                        }
                        DebugLog.log("ZAQ-FetchDataFromFB", "Got the images.");
                        if (person.getPhotoUrls() != null) {
                            DebugLog.log("ZAQ-FetchDataFromFB", " mPerson.getPhotos_url().length: " + person.getPhotoUrls().length);
                            DebugLog.log("ZAQ-FetchDataFromFB", " mPerson.getSmall_photos_url().length: " + person.getSmallPhotoUrls().length);
                        } else {
                            DebugLog.debug("ZAQ-FetchDataFromFB", "mPerson.getPhotos_url() == null");
                        }
                        // Reached on every path, including no body and a parse error. The caller
                        // always receives the person with whatever photo arrays it holds.
                        callback.onResult(person);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,source");
        request.setParameters(parameters);
        request.executeAndWait();

    }

    /**
     * onResult reports success, onError reports failure, and onNoPermission reports missing fields
     * or permissions.
     */
    public abstract static class Callback {
        public abstract void onResult(Person person);

        public abstract void onError();

        public abstract void onNoPermission();
    }
}
