/*
 * Wraps the app's calls to its own backend and to the online photo album feed. Each public method
 * builds a URL from the shared Person and the fields its constructor set, then passes that URL and
 * a numeric request id to startJsonRequest or startHttpGetRequest. The response listener uses the
 * id to route the status code and body to a private handle method, which parses the JSON and calls
 * whichever listener the constructor stored. Some write failures that have no ResultListener are
 * handed to UrlBatchQueue; the *WithUrl methods send an already built URL. The static syncing flag
 * guards one chain: sync, apply options, location and photos, an optional photo upload, then the
 * first search page.
 */
package com.rallenix.local.helpers;

import android.content.Context;
import android.net.Uri;
import android.support.v7.FacebookDataFetcher;
import android.support.v7.GoogleDataFetcher;
import android.support.v7.HttpGetRequest;
import android.support.v7.ServerRequest;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.android.gms.maps.model.LatLng;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.objects.Msg;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates the communication with the app server through API methods and data manipulation
 */


public class ServerApi {

    /**
     * Shared by every instance in the process, so only one sync chain runs at a time. sync sets it
     * before posting. It is cleared on the onError paths of handleSyncResponse and handleSyncJson,
     * and in handleLookForDone when results go to a SearchListener. No other line clears it.
     */
    public static boolean syncing = false;
    /**
     * Supplies the id, key, profile, settings and coordinates that every backend URL builder
     * reads. The sync handlers write parsed server values back into it. The photo fetch callbacks
     * replace it with the Person they return, so later builders read the replacement.
     */
    private Person person;
    private final String idParamName = "i";
    /**
     * Serves two purposes: it is the query name for the stored key in every authenticated backend
     * URL, and it is the JSON field name that applyOptions reads the new key from in the sync
     * response.
     */
    private final String keyParamName = "k";
    /**
     * Passed to PreferencesStore, UrlBatchQueue and the two photo fetchers; no request can be
     * queued or saved without it.
     */
    private Context context;
    /**
     * Each callback field below is filled only by the constructor written for one kind of call.
     * Most handlers check their listener for null first, so a response for a call made on an
     * instance without that listener is only logged.
     */
    private AnswersListener answersListener;
    private ChatListener chatListener;
    private PhotoListener photoListener;
    private AlbumsListener albumsListener;
    private PhotoUrlsListener photoUrlsListener;
    private OpponentsListener opponentsListener;
    private LocationsListener locationsListener;
    private MatchesListener matchesListener;
    private PersonListener personListener;
    private StatusListener statusListener;
    private LookListener lookListener;
    private ResultListener resultListener;
    private CoinsListener coinsListener;
    private DayBonusListener dayBonusListener;
    private SearchListener searchListener;
    /**
     * Boxed and set only by the SearchListener constructor. buildSyncUrl and the sync handlers
     * unbox it, so sync must be called on an instance built by that constructor; on any other
     * instance the unboxing throws NullPointerException.
     */
    private Boolean isFirstRun;
    /**
     * The other user targeted by the chat, history, mark seen, person, person more and quiz answer
     * URLs, where it is sent as "di".
     */
    private String opponentId;
    /**
     * Text sent as the "m" parameter by buildChatUrl. Only the two message constructors set it.
     */
    private String messageText;
    /**
     * Sent as "ti" by buildFeedUrl. It is set, together with feedDescription, only by the
     * constructor that takes the extra int.
     */
    private String feedTitle;
    private String feedDescription;

    /**
     * The only constructor that sets searchListener and isFirstRun. Build an instance this way for
     * the sync chain, because sendImages and handleLookForDone act differently when a
     * SearchListener is present.
     */
    public ServerApi(Context context, SearchListener listener, Person person, boolean isFirstRun) {
        this.context = context;
        this.searchListener = listener;
        this.person = person;
        this.isFirstRun = isFirstRun;
    }


    /**
     * Has no listener. Handlers that queue on failure, such as handleMarkedSeen, queue the URL
     * instead of reporting the error.
     */
    public ServerApi(Context context, Person person, String opponentId) {
        this.context = context;
        this.person = person;
        this.opponentId = opponentId;

    }

    /**
     * Sets no Person. It suits only the *WithUrl calls, because every backend URL builder
     * dereferences person.
     */
    public ServerApi(Context context, ResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
    }

    public ServerApi(Context context, AnswersListener answersListener, Person person, String opponentId) {
        this.context = context;
        this.answersListener = answersListener;
        this.person = person;
        this.opponentId = opponentId;
    }

    public ServerApi(Context context, PhotoUrlsListener photoUrlsListener) {
        this.photoUrlsListener = photoUrlsListener;
        this.context = context;
    }

    public ServerApi(Context context, AlbumsListener albumsListener) {
        this.albumsListener = albumsListener;
        this.context = context;
    }

    /**
     * Sets the message fields without a ResultListener. Use it for queueMessage, or for
     * sendMessage when the result is not needed, because handleMsgSent only reports to a
     * ResultListener.
     */
    public ServerApi(Context context, Person person, String opponentId, String messageText) {
        this.person = person;
        this.context = context;
        this.opponentId = opponentId;
        this.messageText = messageText;
    }

    /**
     * The int is never read. Without it, this signature (Context, Person, String, String) would
     * clash with the message constructor above, so it only selects this overload, which fills the
     * feed title and description.
     */
    public ServerApi(Context context, Person person, String title, String description, int unused) {
        this.person = person;
        this.context = context;
        this.feedTitle = title;
        this.feedDescription = description;
    }

    /**
     * Same as the message constructor above plus a ResultListener, so sendMessage can report
     * success or failure back to the caller.
     */
    public ServerApi(Context context, Person person, String opponentId, String messageText, ResultListener resultListener) {
        this.person = person;
        this.context = context;
        this.opponentId = opponentId;
        this.messageText = messageText;
        this.resultListener = resultListener;
    }

    public ServerApi(Context context, PhotoListener photoListener) {
        this.photoListener = photoListener;
        this.context = context;
    }

    public ServerApi(Context context, OpponentsListener opponentsListener, Person person) {
        this.context = context;
        this.opponentsListener = opponentsListener;
        this.person = person;
    }

    /**
     * The usual constructor for the write calls whose handlers report to a ResultListener. Because
     * that listener is present, handlers that queue on failure report onError instead of queueing.
     */
    public ServerApi(Context context, ResultListener resultListener, Person person) {
        this.context = context;
        this.resultListener = resultListener;
        this.person = person;
    }

    public ServerApi(Context context, LocationsListener locationsListener, Person person) {
        this.context = context;
        this.locationsListener = locationsListener;
        this.person = person;
    }

    public ServerApi(Context context, MatchesListener matchesListener, Person person) {
        this.context = context;
        this.matchesListener = matchesListener;
        this.person = person;
    }

    public ServerApi(Context context, LookListener lookListener, Person person) {
        this.context = context;
        this.lookListener = lookListener;
        this.person = person;
    }

    public ServerApi(Context context, PersonListener personListener, Person person, String opponentId) {
        this.context = context;
        this.personListener = personListener;
        this.person = person;
        this.opponentId = opponentId;

    }

    public ServerApi(Context context, ChatListener chatListener, Person person, String opponentId) {
        this.context = context;
        this.chatListener = chatListener;
        this.person = person;
        this.opponentId = opponentId;
    }

    public ServerApi(Context context, StatusListener statusListener) {
        this.context = context;
        this.statusListener = statusListener;
    }

    /**
     * Has no listener of any kind. Write calls made on it fall back to UrlBatchQueue on failure
     * where the handler supports that.
     */
    public ServerApi(Context context, Person person) {
        this.person = person;
        this.context = context;
    }


    /**
     * Starts the sync chain with request id 0, whose response goes to handleSyncResponse. A second
     * call while any sync is in flight only logs.
     */
    public void sync() {
        DebugLog.log("ZAQ-DBHelper", "ZAQ-sync is:" + syncing);
        if (!syncing) {
            // Set before the request starts, so a repeated call during the network round trip
            // returns at the check above.
            syncing = true;
            // The person is written to preferences before the URL is built, so the locally stored
            // copy holds the same values the request sends.
            PreferencesStore.savePerson(context, person);
            URL url = buildSyncUrl();
            DebugLog.log("ZAQ-DBHelper", "syncUser url: " + url.toString());
            startJsonRequest(url, 0);
        }
    }


    /**
     * On first run the URL carries identity and profile fields with no coordinates. On later runs
     * it also carries "la" and "lo". The "rid" and "adv_id" values go through String.valueOf, so a
     * null static field is sent as the text "null".
     */
    private URL buildSyncUrl() {
        URL url = null;
        Uri uriBuilder = null;
        if (isFirstRun) {
            uriBuilder = Uri.parse("https://api.server.example/sync?").buildUpon()
                    .appendQueryParameter(idParamName, person.getId())
                    .appendQueryParameter("th", person.getThirdPartyId())
                    .appendQueryParameter("f", person.getFirstName())
                    .appendQueryParameter("l", person.getLastName())
                    .appendQueryParameter("a", person.getAge())
                    .appendQueryParameter("g", person.getGender())
                    .appendQueryParameter("e", person.getEmail())
                    .appendQueryParameter("rid", String.valueOf(LogInActivity.gcmRegisterId))
                    .appendQueryParameter("adv_id", String.valueOf(LogInActivity.advertisingId))
                    .build();
        } else {
            double lat = person.getLatitude();
            double lng = person.getLongitude();
            // If both coordinates lie strictly inside (-1, 1), as with an unset 0.0/0.0, the fixed
            // value 2.3456 is sent for both. Only these local copies change; the Person keeps its
            // own values, and handleSyncJson later checks those.
            if (lat < 1 && lat > -1 && lng < 1 && lng > -1) {
                lat = 2.3456;
                lng = 2.3456;
                DebugLog.debug("ZAQ-DBHelper", "getSyncUrl - lat and lng are 0 === Changed to 2.3456");
            }
            uriBuilder = Uri.parse("https://api.server.example/sync?").buildUpon()
                    .appendQueryParameter(idParamName, person.getId())
                    .appendQueryParameter("th", person.getThirdPartyId())
                    .appendQueryParameter("f", person.getFirstName())
                    .appendQueryParameter("l", person.getLastName())
                    .appendQueryParameter("a", person.getAge())
                    .appendQueryParameter("g", person.getGender())
                    .appendQueryParameter("e", person.getEmail())
                    .appendQueryParameter("la", String.valueOf(lat))
                    .appendQueryParameter("lo", String.valueOf(lng))
                    .appendQueryParameter("rid", String.valueOf(LogInActivity.gcmRegisterId))
                    .appendQueryParameter("adv_id", String.valueOf(LogInActivity.advertisingId))
                    .build();
        }
        // If the built text cannot be parsed as a URL, the stack trace is printed and null is
        // returned. Every other builder in this class ends the same way.
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }


    private void handleSyncResponse(int statusCode, String result) {
        JSONObject jsonResult;
        // Kept true while the response is handled, so a sync call made from a listener callback
        // cannot start a second chain.
        syncing = true;
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleSyncRequest::: error");
                // Connection errors reach the SearchListener as "SYNC-CON". The listener is then
                // dropped, so no later callback from this instance reaches it.
                if (searchListener != null)
                    searchListener.onErrorCode("SYNC-CON");
                searchListener = null;
                break;
            case 3: // json success
                try {
                    jsonResult = new JSONObject(result);
                    // On a later run the body is always processed. On first run a response with a
                    // non-null "status" field ends the chain: syncing is cleared and onError is
                    // called, with nothing saved.
                    if (!isFirstRun || jsonResult.isNull("status")) {
                        handleSyncJson(jsonResult);
                    } else {
                        syncing = false;
                        if (searchListener != null)
                            searchListener.onError();
                    }
                } catch (JSONException e) {
                    DebugLog.debug("ZAQ-DBHelper", "handleSyncRequest - JSONException");
                    e.printStackTrace();
                    // A body that is not valid JSON, or a sync JSON without a required field,
                    // reaches the SearchListener as "SYNC-JSON".
                    if (searchListener != null)
                        searchListener.onErrorCode("SYNC-JSON");
                }
                break;
        }
    }

    /**
     * Applies the options first, then the stored location on first run, then the photos. It checks
     * that the resulting coordinates are usable, saves them, and continues either to the search or
     * to the photo upload for a new user.
     */
    private void handleSyncJson(JSONObject jsonResult) throws JSONException {
        // Boolean.valueOf gives true only for the text "true" in any letter case. Any other value
        // of "e", such as "1", counts as a user that does not exist yet.
        Boolean userExists = Boolean.valueOf(jsonResult.getString("e"));
        applyOptions(jsonResult);
        // The server location replaces the person's coordinates only on first run, only for an
        // existing user, and only when "loc" is present.
        if (isFirstRun && userExists && !jsonResult.isNull("loc")) {
            applyLocation(jsonResult);
        }
        if (userExists) {
            // Photo URLs and the about text are read only for an existing user. For a new user the
            // person keeps whatever photos it already had.
            applyPhotos(jsonResult);
        }
        // The Person's own coordinates must not both lie strictly inside (-3, 3). For example, a
        // person at 0,0, which is what applyLocation sets on a parse error, ends the chain with
        // onError, and so does a stored position of 2.3456, 2.3456.
        if (!(person.getLatitude() < 3 && person.getLatitude() > -3 && person.getLongitude() < 3 && person.getLongitude() > -3)) {
            PreferencesStore.saveLocation(context, person);
            PreferencesStore.savePhotosAndAbout(context, person);
            if (userExists) {
                // An existing user goes straight to page 1 of the search. The sync chain ends when
                // handleLookForDone passes the results to the SearchListener.
                lookForPeople(1);
                Answers.getInstance().logLogin(new LoginEvent()
                        .putSuccess(true));
            } else { // User not exist. Try to send photos urls loaded from facebook
                DebugLog.log("ZAQ-DBHelper", "User not exist. Try to send photos urls loaded from facebook");
                Answers.getInstance().logSignUp(new SignUpEvent()
                        .putSuccess(true));
                // A loginType of 0 fetches profile photos with FacebookDataFetcher; every other
                // value uses GoogleDataFetcher. Both callbacks continue to sendImages on success
                // and to lookForPeople(1) on failure, so the chain reaches the search either way.
                if (LogInActivity.loginType == 0)
                    fetchFacebookPhotos();
                else
                    fetchGooglePhotos();
            }

        } else {
            syncing = false;
            if (searchListener != null)
                searchListener.onError();
        }
    }

    /**
     * Parses the key, the "opt" object and the "set" object into locals. It applies them to the
     * person and saves them only after all parsing succeeds, so a JSONException partway leaves the
     * person and the stored settings unchanged.
     */
    private void applyOptions(JSONObject jsonResult) throws JSONException {
        Boolean available = false;
        Boolean searchingMale = false;
        Boolean searchingFemale = false;
        Boolean anonymous = false;
        Boolean notifyMatch = false;
        Boolean notifyMessage = false;
        Boolean notifyMsgAll = false;
        Boolean notifyLike = false;
        Boolean notifyAlert = false;
        int distanceUnit = 0;

        String secret = jsonResult.getString(keyParamName);
        JSONObject options = jsonResult.getJSONObject("opt");
        // Each flag is true only when the value is exactly 1. Any other number, such as 2, leaves
        // it false.
        if (options.getInt("a") == 1) {
            available = true;
        }
        if (options.getInt("m") == 1) {
            searchingMale = true;
        }
        if (options.getInt("f") == 1) {
            searchingFemale = true;
        }
        // "an" may be missing or JSON null; in either case anonymous stays false.
        if (!options.isNull("an")) {
            if (options.getInt("an") == 1) {
                anonymous = true;
            }
        }
        // The radius and age bounds arrive as text and are converted with Integer.valueOf. A value
        // like "25" becomes 25.
        int rad = Integer.valueOf(options.getString("r"));
        int minAge = Integer.valueOf(options.getString("min"));
        int maxAge = Integer.valueOf(options.getString("max"));


        JSONObject settings = jsonResult.getJSONObject("set");
        notifyMatch = settings.getInt("ma") == 1;
        notifyMessage = settings.getInt("me") == 1;
        // Both "mb" and "mc" must be present and non-null for either to be read. If either is
        // missing, both keep their default of false.
        if (!settings.isNull("mb") && !settings.isNull("mc")) {
            notifyMsgAll = settings.getInt("mb") == 1;
            notifyLike = settings.getInt("mc") == 1;
        }
        if (!settings.isNull("al"))
            notifyAlert = settings.getInt("al") == 1;
        // The distance unit is read from "km" here, while buildSettingsUrl sends the same person
        // value under "t".
        distanceUnit = Integer.valueOf(settings.getString("km"));

        person.setKey(secret);
        person.setDiscoverySettings(available, searchingMale, searchingFemale, anonymous, rad, minAge, maxAge);
        person.setNotificationSettings(notifyMatch, notifyMessage, notifyMsgAll, notifyLike, notifyAlert, distanceUnit);
        PreferencesStore.saveAllSettings(context, person);
    }

    /**
     * Reads "la" and "lo" as text from the required "loc" object. Text that is not a number sets
     * the person to 0,0, which makes the coordinate check in handleSyncJson end the chain with
     * onError.
     */
    private void applyLocation(JSONObject jsonResult) throws JSONException {
        JSONObject location = jsonResult.getJSONObject("loc");
        try {
            double lat = Double.valueOf(location.getString("la"));
            double lon = Double.valueOf(location.getString("lo"));
            person.setCoordinates(lat, lon);
        } catch (NumberFormatException nfe) {
            DebugLog.debug("ZAQ-DBHelper", "handleSyncRequest-NumberFormatException");
            person.setCoordinates(0, 0);
        }
    }

    /**
     * Copies u1..u6 into the full-size URLs and s1..s6 into the small ones, then reads the about
     * text from the same "img" object. getString throws when any of these 13 keys is missing, and
     * the exception ends the sync with "SYNC-JSON".
     */
    private void applyPhotos(JSONObject jsonResult) throws JSONException {
        String imgUrlArray[] = new String[6];
        String smallImgUrlArray[] = new String[6];
        JSONObject images = jsonResult.getJSONObject("img");
        for (int i = 0; i < 6; i++)
            imgUrlArray[i] = images.getString("u" + (i + 1));
        person.setPhotoUrls(imgUrlArray);
        for (int i = 0; i < 6; i++)
            smallImgUrlArray[i] = images.getString("s" + (i + 1));
        person.setSmallPhotoUrls(smallImgUrlArray);
        person.setAbout(images.getString("ab"));
    }

    /**
     * Used only for a user the server does not know yet. On success the returned Person replaces
     * the current one before the upload, so buildImageUrl sends the fetched URLs. On error or
     * missing permission the upload is skipped and the search starts.
     */
    private void fetchFacebookPhotos() {
        FacebookDataFetcher.Callback callback = new FacebookDataFetcher.Callback() {
            @Override
            public void onResult(Person newPerson) {
                person = newPerson;
                sendImages();
            }

            @Override
            public void onError() {
                DebugLog.log("ZAQ-DBHelper", "Can't get photos from FaceBook. Continue");
                lookForPeople(1);
            }

            @Override
            public void onNoPermission() {
                DebugLog.log("ZAQ-DBHelper", "Can't get photos from FaceBook. Continue");
                lookForPeople(1);
            }
        };
        new FacebookDataFetcher().fetchProfilePhotos(person, callback, context);
    }

    /**
     * Same flow as the Facebook fetch. In addition, the fetched photos are saved to preferences
     * before the upload, and there is no separate no-permission callback.
     */
    private void fetchGooglePhotos() {
        GoogleDataFetcher.Callback callback = new GoogleDataFetcher.Callback() {
            @Override
            public void onResult(Person newPerson) {
                person = newPerson;
                PreferencesStore.savePhotos(context, person);
                sendImages();
            }

            @Override
            public void onError() {
                DebugLog.log("ZAQ-DBHelper", "Can't get photos from Google. Continue");
                lookForPeople(1);
            }
        };
        new GoogleDataFetcher().fetchProfilePhotos(person, callback, context);
    }

    /**
     * Within the sync chain, where a SearchListener is set, the upload is posted at once with id
     * 4, and handleImagesSent continues to the search.
     */
    public void sendImages() {
        URL url = buildImageUrl();
        if (searchListener != null) {
            DebugLog.log("ZAQ-DBH: sendImg: url:", url.toString());
            startJsonRequest(url, 4);
        } else {
            // outside the sync flow the request is queued
            UrlBatchQueue.enqueueUrl(context, url, "img");
        }
    }

    /**
     * Sends an already built image URL with id 4, so the response goes to handleImagesSent under
     * this instance's listeners.
     */
    public void sendImagesWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH: sendImg: url:", url.toString());
        startJsonRequest(url, 4);
    }

    /**
     * Always sends the id, the key and "ab". The about text goes through String.valueOf, so a null
     * about is sent as "null". Photo parameters are appended only when the person has a full-size
     * URL array.
     */
    private URL buildImageUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/img?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("ab", String.valueOf(person.getAbout()))
                .build();
        // Only the full-size array is checked for null. The small array is read in the same block,
        // so a person with full-size URLs must also have a non-null small array.
        if (person.getPhotoUrls() != null) {
            String photoUrl;
            int photoCount = person.getPhotoUrls().length;
            int smallPhotoCount = person.getSmallPhotoUrls().length;
            for (int i = 0; i < photoCount; i++) {
                photoUrl = person.getPhotoUrls()[i];
                // A null or empty slot is sent as a single space, so every index from 1 to the
                // array length appears in the query. For example, {"a", null} gives u1=a and u2 as
                // an encoded space.
                if (photoUrl == null || photoUrl.length() == 0)
                    photoUrl = " ";
                // Uri is immutable, so each parameter is added by rebuilding from the previous
                // Uri; the parameters added earlier are kept.
                uriBuilder = uriBuilder.buildUpon()
                        .appendQueryParameter("u" + (i + 1), photoUrl)
                        .build();
            }
            for (int i = 0; i < smallPhotoCount; i++) {
                photoUrl = person.getSmallPhotoUrls()[i];
                if (photoUrl == null || photoUrl.length() == 0)
                    photoUrl = " ";
                uriBuilder = uriBuilder.buildUpon()
                        .appendQueryParameter("s" + (i + 1), photoUrl)
                        .build();
            }

        } else {
            DebugLog.log("ZAQ-DBHelper", "No photos. person.getPhotos_url() == null");
        }

        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reports to every listener that is present. Within the sync chain a successful upload starts
     * page 1 of the search, while a failure reaches the SearchListener as "IMG-CON" and the search
     * does not start.
     */
    private void handleImagesSent(int statusCode, String result) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleImagesSent::: error");

                if (searchListener != null)
                    searchListener.onErrorCode("IMG-CON");
                if (resultListener != null) {
                    resultListener.onError();
                }
                break;
            case 3: // json success
                if (searchListener != null) {
                    lookForPeople(1);
                    DebugLog.log("ZAQ-DBHelper", "handleImagesSent::: start lookForPeople");
                }
                if (resultListener != null) {
                    resultListener.onSuccess();
                }
                break;
        }
    }

    /**
     * Posts the notification settings with id 1. handleSettingsSaved either reports the result or,
     * with no ResultListener, queues the URL under "set".
     */
    public void saveSettings() {
        URL url = buildSettingsUrl();
        DebugLog.log("ZAQ-DBH: saveSet: url:", url.toString());
        startJsonRequest(url, 1);
    }

    public void saveSettingsWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH: saveSet: url:", url.toString());
        startJsonRequest(url, 1);
    }

    /**
     * The flags are sent through String.valueOf as the words true or false, and the distance unit
     * as a number under "t".
     */
    private URL buildSettingsUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/set?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("ma", String.valueOf(person.isNotifyMatch()))
                .appendQueryParameter("me", String.valueOf(person.isNotifyMessage()))
                .appendQueryParameter("mb", String.valueOf(person.isNotifyMsgAll()))
                .appendQueryParameter("mc", String.valueOf(person.isNotifyLike()))
                .appendQueryParameter("al", String.valueOf(person.isNotifyAlert()))
                .appendQueryParameter("t", String.valueOf(person.getDistanceUnit()))
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * The URL to queue comes from the request listener's callback argument. With a ResultListener,
     * a failure is only reported and nothing is queued.
     */
    private void handleSettingsSaved(int statusCode, String result, URL urlToBatch) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleSettingsSaved::: error");
                if (resultListener != null)
                    resultListener.onError();
                else
                    UrlBatchQueue.enqueueUrl(context, urlToBatch, "set");
                break;

            case 3: // json success
                DebugLog.debug("ZAQ-DBHelper", "handleSettingsSaved::: SUCCESS");
                if (resultListener != null) {
                    resultListener.onSuccess();
                }
                break;
        }
    }

    /**
     * Posts the discovery options with id 2; handleOptionsSaved reports the result or queues the
     * URL under "opt".
     */
    public void setOptions() {
        URL url = buildOptionsUrl();
        DebugLog.log("ZAQ-DBH: setOpt: url:", url.toString());
        startJsonRequest(url, 2);
    }

    public void setOptionsWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH: setOpt: url:", url.toString());
        startJsonRequest(url, 2);
    }

    /**
     * Booleans are sent as true or false. The radius and the age bounds are sent as decimal text,
     * for example "ra"=50.
     */
    private URL buildOptionsUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/opt?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("av", String.valueOf(person.isAvailable()))
                .appendQueryParameter("m", String.valueOf(person.isSearchingMale()))
                .appendQueryParameter("fe", String.valueOf(person.isSearchingFemale()))
                .appendQueryParameter("an", String.valueOf(person.isAnonymous()))
                .appendQueryParameter("ra", String.valueOf(person.getRadius()))
                .appendQueryParameter("min", String.valueOf(person.getMinAge()))
                .appendQueryParameter("max", String.valueOf(person.getMaxAge()))
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Same rules as handleSettingsSaved: a failure without a ResultListener is queued under "opt",
     * and a success is reported only when a listener exists.
     */
    private void handleOptionsSaved(int statusCode, String result, URL urlToBatch) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleOptionsSaved::: error");
                if (resultListener != null)
                    resultListener.onError();
                else
                    UrlBatchQueue.enqueueUrl(context, urlToBatch, "opt");
                break;

            case 3: // json success
                DebugLog.debug("ZAQ-DBHelper", "handleOptionsSaved::: SUCCESS");
                if (resultListener != null)
                    resultListener.onSuccess();
                break;
        }
    }

    /**
     * Always asks for 10 people per page. The response goes to handleLookForDone, which serves
     * both the sync chain and a plain LookListener.
     */
    public void lookForPeople(int page) {
        URL url = buildLookUrl(page, 10);
        DebugLog.log("ZAQ-DBH: look4Pple:url:", url.toString());
        startJsonRequest(url, 3);
    }

    /**
     * Sends the person's stored coordinates. Unlike buildSyncUrl, values near zero are not
     * replaced here.
     */
    private URL buildLookUrl(int page, int count) {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/look?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("la", String.valueOf(person.getLatitude()))
                .appendQueryParameter("lo", String.valueOf(person.getLongitude()))
                .appendQueryParameter("p", String.valueOf(page))
                .appendQueryParameter("n", String.valueOf(count))
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * On a connection error both the SearchListener ("LOOK-CON") and the LookListener are told,
     * and both are dropped so this instance reports nothing further.
     */
    private void handleLookForDone(int statusCode, String result) {
        if (statusCode == 0 || statusCode == 1
                || statusCode == 2 || statusCode == 4) {
            DebugLog.debug("ZAQ-DBHelper", "handleLookForDone::: error");

            if (searchListener != null)
                searchListener.onErrorCode("LOOK-CON");
            if (lookListener != null)
                lookListener.onError();
            searchListener = null;
            lookListener = null;

        } else if (statusCode == 3) {
            String[] photoUrls;
            JSONArray matches;
            JSONObject jToken;
            try {
                // A success body that does not start with '[' is treated as no results, and the
                // listeners receive null rather than an error. When the body is an array, its
                // entries are mapped one to one into an Opponent array.
                if (result.trim().charAt(0) == '[') {
                    matches = new JSONArray(result);

                    int size = matches.length();
                    Opponent[] foundPeople_array = new Opponent[size];
                    for (int i = 0; i < size; i++) {
                        foundPeople_array[i] = new Opponent();
                        jToken = matches.getJSONObject(i);
                        foundPeople_array[i].setId(jToken.getString("i"));
                        foundPeople_array[i].setFirstName(jToken.getString("f"));
                        foundPeople_array[i].setAge(jToken.getString("a"));
                        foundPeople_array[i].setAbout(jToken.getString("ab"));
                        foundPeople_array[i].setDistance(jToken.getString("d"));
                        foundPeople_array[i].setLastActive(jToken.getString("last_active"));
                        foundPeople_array[i].setQuizMatch(jToken.getString("quiz_match"));
                        foundPeople_array[i].setWebsite(jToken.getString("e"));
                        // "img" is optional. When it is present, a six-slot array is filled, and
                        // any missing or null "uN" keeps a null slot. For example, only u1 and u3
                        // give {u1, null, u3, null, null, null}.
                        if (!jToken.isNull("img")) {
                            photoUrls = new String[6];

                            JSONObject images = jToken.getJSONObject("img");
                            for (int j = 0; j < 6; j++)
                                if (!images.isNull("u" + (j + 1)))
                                    photoUrls[j] = images.getString("u" + (j + 1));
                            foundPeople_array[i].setPhotoUrls(photoUrls);
                        }

                    }
                    // When both listeners are set, only the SearchListener receives the people;
                    // the LookListener gets them only when there is no SearchListener. Passing the
                    // results to the SearchListener is what ends the sync chain.
                    if (searchListener != null) {
                        syncing = false;
                        searchListener.onLoaded(foundPeople_array);
                    } else if (lookListener != null)
                        lookListener.onLoaded(foundPeople_array);

                } else {
                    // Unlike the array case above, both listeners are called here when both are
                    // set.
                    if (lookListener != null)
                        lookListener.onLoaded(null);
                    if (searchListener != null) {
                        syncing = false;
                        searchListener.onLoaded(null);
                    }
                }
            } catch (JSONException e) {
                DebugLog.debug("ZAQ-DBHelper", "handleLookForDone-JSONException");
                e.printStackTrace();
                // A malformed array or a missing field reaches the SearchListener as "LOOK-JSON"
                // and the LookListener as onError. Neither listener is cleared on this path.
                if (searchListener != null)
                    searchListener.onErrorCode("LOOK-JSON");
                if (lookListener != null)
                    lookListener.onError();
            }
        }
    }

    /**
     * Updates the local flag at once: rating 2 sets it for this opponent, and any other rating
     * removes it. The rating itself is never posted here; the URL always goes to UrlBatchQueue
     * under "rate".
     */
    public void rateUser(int rating, String opponentId) {
        if (rating == 2)
            PreferencesStore.setFlag(context, opponentId);
        else
            PreferencesStore.removeFlag(context, opponentId);
        URL url = buildRateUrl(rating, opponentId);
        UrlBatchQueue.enqueueUrl(context, url, "rate");
    }

    /**
     * Posts a queued rating with id 5. Id 5 is one of the ids for which startJsonRequest does not
     * trigger UrlBatchQueue.sendIfDue.
     */
    public void rateUserWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH: rateUsr: url:", url.toString());
        startJsonRequest(url, 5);
    }

    private URL buildRateUrl(int rating, String opponentId) {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/rate?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("o", opponentId)
                .appendQueryParameter("r", String.valueOf(rating))
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * A success counts only when the JSON "success" field is "done" or "match". Any other value, a
     * missing field or a body that is not JSON is reported as onError.
     */
    private void handleRateUserDone(int statusCode, String result) {
        JSONObject jsonResult;

        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleRateUserDone::: error");
                if (resultListener != null)
                    resultListener.onError();
                break;
            case 3: // json success
                try {
                    jsonResult = new JSONObject(result);
                    String status = jsonResult.getString("success");
                    if (status.equals("done") || status.equals("match")) {
                        DebugLog.debug("ZAQ-DBHelper", "Rate done");
                        if (resultListener != null)
                            resultListener.onSuccess();

                    } else {
                        if (resultListener != null)
                            resultListener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLog.debug("ZAQ-DBHelper", "handleRateUserDone::: JSON EXCEPTION");
                    if (resultListener != null)
                        resultListener.onError();
                }
                break;
        }
    }


    public void getMatches() {
        URL url = buildMatchesUrl();
        DebugLog.log("ZAQ-DBH:getMtches:url:", url.toString());
        startJsonRequest(url, 6);
    }

    private URL buildMatchesUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/match?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * On a connection error the MatchesListener is told and then dropped. A success body that is
     * not an array is also reported as onError, unlike handleLookForDone, which passes null for
     * that case.
     */
    private void handleGotMatches(int statusCode, String result) {
        JSONArray chats;
        JSONObject jToken;
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                if (matchesListener != null)
                    matchesListener.onError();
                matchesListener = null;
                DebugLog.debug("ZAQ-DBHelper", "handleGotMatches::: error + " + result);
                break;
            case 3: // json success
                try {
                    if (result.trim().charAt(0) == '[') {
                        chats = new JSONArray(result);

                        int size = chats.length();
                        ArrayList<Opponent> chats_arrayList = new ArrayList<Opponent>();
                        for (int i = 0; i < size; i++) {
                            chats_arrayList.add(new Opponent());
                            jToken = chats.getJSONObject(i);
                            chats_arrayList.get(i).setId(jToken.getString("i"));
                            chats_arrayList.get(i).setFirstName(jToken.getString("f"));
                            chats_arrayList.get(i).setAge(jToken.getString("a"));
                            chats_arrayList.get(i).setPhotoUrl(jToken.getString("img_u1"));
                            chats_arrayList.get(i).setSmallPhotoUrl(jToken.getString("img_s1"));
                            chats_arrayList.get(i).setLastActive(jToken.getString("last_active"));
                            chats_arrayList.get(i).setLatestMessage(jToken.getString("latest_message"));
                            chats_arrayList.get(i).setLatestMessageTime(jToken.getString("latest_message_datetime"));
                            // Both flags arrive as text and go through Boolean.valueOf, so only
                            // "true" in any letter case gives true; "1" gives false.
                            chats_arrayList.get(i).setLatestMessageRead(Boolean.valueOf(jToken.getString("read_latest")));
                            chats_arrayList.get(i).setMatch(Boolean.valueOf(jToken.getString("match")));

                        }
                        if (matchesListener != null)
                            matchesListener.onLoaded(chats_arrayList);

                    } else {
                        if (matchesListener != null)
                            matchesListener.onError();
                    }
                } catch (JSONException e) {
                    if (matchesListener != null)
                        matchesListener.onError();
                    DebugLog.debug("ZAQ-DBHelper", "handleGotMatches-JSONException");
                    e.printStackTrace();
                }

                break;
        }
    }


    /**
     * Posts the message at once with id 7. Its result is only reported, because handleMsgSent
     * never queues.
     */
    public void sendMessage() {
        URL url = buildChatUrl();
        DebugLog.log("ZAQ-DBH:sendMsg:url:", url.toString());
        startJsonRequest(url, 7);
    }

    /**
     * Builds the same chat URL as sendMessage but only queues it under "msg", without contacting
     * the server now.
     */
    public void queueMessage() {
        URL url = buildChatUrl();
        UrlBatchQueue.enqueueUrl(context, url, "msg");
    }

    public void sendMessageWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH:sendMsg:url:", url.toString());
        startJsonRequest(url, 7);
    }

    /**
     * Requires opponentId and messageText, which only the two message constructors set.
     * appendQueryParameter percent-encodes the text, so spaces and symbols in the message are safe
     * to send.
     */
    private URL buildChatUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/chat?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("di", opponentId)
                .appendQueryParameter("m", messageText)
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * A success needs "success" to be "done". A failure is reported only when a ResultListener
     * exists, and nothing is queued, unlike the feed handler below.
     */
    private void handleMsgSent(int statusCode, String result, URL urlToBatch) {
        JSONObject jsonResult = null;

        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleMsgSent::: error");
                if (resultListener != null)
                    resultListener.onError();
                break;
            case 3: // json success
                DebugLog.log("ZAQ-DBHelper", "handleMsgSent-SUCCESS");
                try {
                    jsonResult = new JSONObject(result);
                    String status = jsonResult.getString("success");
                    if (status.equals("done")) {
                        DebugLog.debug("ZAQ-DBHelper", "Message sent");
                        if (resultListener != null)
                            resultListener.onSuccess();

                    } else {
                        if (resultListener != null)
                            resultListener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLog.debug("ZAQ-DBHelper", "handleMsgSent::: JSON EXCEPTION");
                    if (resultListener != null)
                        resultListener.onError();
                }
                break;
        }
    }

    /**
     * Posts the feed title and description with id 22. Its failure handling differs from
     * sendMessage, because handleFeedSent queues the URL under "feed" when no ResultListener is
     * set.
     */
    public void sendFeed() {
        URL url = buildFeedUrl();
        DebugLog.log("ZAQ-DBH:sndFeedUrl:", url.toString());
        startJsonRequest(url, 22);
    }

    public void sendFeedWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH:sendMsg:url:", url.toString());
        startJsonRequest(url, 22);
    }

    private URL buildFeedUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/feed?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("ti", feedTitle)
                .appendQueryParameter("de", feedDescription)
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reuses the message handler's checks: only "success" equal to "done" counts. Its log text
     * names handleMsgSent, but this method handles only feed responses.
     */
    private void handleFeedSent(int statusCode, String result, URL urlToBatch) {
        JSONObject jsonResult = null;

        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleMsgSent::: error");
                if (resultListener != null)
                    resultListener.onError();
                else
                    UrlBatchQueue.enqueueUrl(context, urlToBatch, "feed");
                break;
            case 3: // json success
                DebugLog.log("ZAQ-DBHelper", "handleMsgSent-SUCCESS");
                try {
                    jsonResult = new JSONObject(result);
                    String status = jsonResult.getString("success");
                    if (status.equals("done")) {
                        DebugLog.debug("ZAQ-DBHelper", "Feed sent");
                        if (resultListener != null)
                            resultListener.onSuccess();

                    } else {
                        if (resultListener != null)
                            resultListener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLog.debug("ZAQ-DBHelper", "handleMsgSent::: JSON EXCEPTION");
                    if (resultListener != null)
                        resultListener.onError();
                }
                break;
        }
    }

    /**
     * Page and count are sent as "p" and "n" for the chat with opponentId. The response goes to
     * handleGotChatHistory with id 8.
     */
    public void getChatHistory(int requestedPage, int chatsPerRequest) {
        URL url = buildChatHistoryUrl(requestedPage, chatsPerRequest);
        DebugLog.log("ZAQ-DBH:getChtHstr:", url.toString());
        startJsonRequest(url, 8);
    }

    private URL buildChatHistoryUrl(int from_page, int how_many) {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/viewchat?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("di", opponentId)
                .appendQueryParameter("p", String.valueOf(from_page))
                .appendQueryParameter("n", String.valueOf(how_many))
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Unlike most handlers, status 2 is not an error here: it reaches onEmpty, as does a success
     * body holding an empty array.
     */
    private void handleGotChatHistory(int statusCode, String result) {
        ArrayList<Msg> chatHistoryArray;
        JSONArray chatHistory;
        JSONObject jToken;
        switch (statusCode) {
            case 0:
            case 1:
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "hndlGotChtHstry::: error");
                if (chatListener != null)
                    chatListener.onError();
                break;
            case 2:
                DebugLog.debug("ZAQ-DBHelper", "hndlGotChtHstry::: STREAM_IS_EMPTY");
                if (chatListener != null)
                    chatListener.onEmpty();
                break;
            case 3: // json success
                try {
                    chatHistory = new JSONArray(result);

                    chatHistoryArray = new ArrayList<>();
                        for (int i = 0; i < chatHistory.length(); i++) {
                            jToken = chatHistory.getJSONObject(i);
                            // Each entry needs "i", "msg" and "dt". Every message built here
                            // receives true as its last constructor argument.
                            chatHistoryArray.add(new Msg(jToken.getString("i"), jToken.getString("msg"),
                                    jToken.getString("dt"), true));
                    }
                    if (chatListener != null) {
                        if (chatHistoryArray.size() > 0)
                            chatListener.onLoaded(chatHistoryArray);
                        else
                            chatListener.onEmpty();
                    }
                } catch (JSONException e) {
                    DebugLog.debug("ZAQ-DBHelper", "handleGotChatHistory-JSONException");
                    if (chatListener != null)
                        chatListener.onError();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reuses the chat history endpoint with page 1 and one item. handleMarkedSeen ignores the body
     * and only looks at the status.
     */
    public void markChatSeen() {
        URL url = buildMarkSeenUrl();
        DebugLog.log("ZAQ-DBH:MrkChtSeen:", url.toString());
        startJsonRequest(url, 17);
    }

    public void markChatSeenWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH:MrkChtSeen:", url.toString());
        startJsonRequest(url, 17);
    }

    private URL buildMarkSeenUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/viewchat?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("di", opponentId)
                .appendQueryParameter("p", "1")
                .appendQueryParameter("n", "1")
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Status 2 counts as success here, as does status 3. Other failures are reported to a
     * ResultListener or, without one, queued under "mark".
     */
    private void handleMarkedSeen(int statusCode, String result, URL urlToBatch) {
        switch (statusCode) {
            case 0:
            case 1:
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "hndlGotChtHstry::: error");
                if (resultListener != null)
                    resultListener.onError();
                else
                    UrlBatchQueue.enqueueUrl(context, urlToBatch, "mark");
                break;
            case 2:
                DebugLog.log("ZAQ-DBHelper", "MarkedChatWasSeen - STREAM_IS_EMPTY");
                if (resultListener != null)
                    resultListener.onSuccess();
                break;
            case 3: // json success
                DebugLog.log("ZAQ-DBHelper", "MarkedChatWasSeen - SUCCESS");
                if (resultListener != null)
                    resultListener.onSuccess();
                break;
        }
    }

    /**
     * Posts the person's coordinates and address with id 9. A failure without a ResultListener is
     * queued under "loc".
     */
    public void saveLocation() {
        URL url = buildSaveLocationUrl();
        DebugLog.log("ZAQ-DBH:saveLctn:url:", url.toString());
        startJsonRequest(url, 9);
    }

    public void saveLocationWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH:saveLctn:url:", url.toString());
        startJsonRequest(url, 9);
    }

    /**
     * "da" is always sent as the constant 7. The address is percent-encoded like every other
     * parameter.
     */
    private URL buildSaveLocationUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/saveloc?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("la", String.valueOf(person.getLatitude()))
                .appendQueryParameter("lo", String.valueOf(person.getLongitude()))
                .appendQueryParameter("da", "7")
                .appendQueryParameter("ad", person.getAddress())
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    private void handleSaveLocation(int statusCode, String result, URL urlToBatch) {

        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "hndlsaveLctn::: error");
                if (resultListener != null)
                    resultListener.onError();
                else
                    UrlBatchQueue.enqueueUrl(context, urlToBatch, "loc");
                break;
            case 3: // json success
                DebugLog.log("ZAQ-DBHelper", "hndlesaveLctn-SUCCESS");
                if (resultListener != null) {
                    resultListener.onSuccess();
                }
                break;
        }
    }

    public void getLocation() {
        URL url = buildGetLocationUrl();
        DebugLog.log("ZAQ-DBH:getLoc:url:", url.toString());
        startJsonRequest(url, 12);
    }

    private URL buildGetLocationUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/getloc?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * A success body must be a JSON array. latLngArray and addresses are filled in the same loop,
     * so the entry at index i in each describes the same location.
     */
    private void handleGotLocation(int statusCode, String result) {
        JSONArray jsonLocations;
        JSONObject jToken;
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                if (locationsListener != null)
                    locationsListener.onError();
                DebugLog.debug("ZAQ-DBHelper", ("handleGotLocation::: error"));
                break;
            case 3: // json success
                try {
                    if (result.trim().charAt(0) == '[') {
                        jsonLocations = new JSONArray(result);

                        int size = jsonLocations.length();
                        LatLng[] latLngArray = new LatLng[size];

                        DebugLog.log("ZAQ-DBHelper", "Locations:length: " + size);


                        ArrayList<String> addresses = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            jToken = jsonLocations.getJSONObject(i);
                            addresses.add(jToken.getString("ad"));
                            latLngArray[i] = new LatLng(jToken.getDouble("la"), jToken.getDouble("lo"));
                        }

                        if (locationsListener != null)
                            locationsListener.onLoaded(latLngArray, addresses);
                    } else {
                        if (locationsListener != null)
                            locationsListener.onError();
                    }
                } catch (JSONException e) {
                    if (locationsListener != null)
                        locationsListener.onError();
                    DebugLog.debug("ZAQ-DBHelper", "handleGotLocation-JSONException");
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Loads a short profile of opponentId with id 10. handleGotPerson fills only the name, age and
     * one photo in each size.
     */
    public void getPerson() {
        URL url = buildGetPersonUrl();
        DebugLog.log("ZAQ-DBH:getPrsn:url:", url.toString());
        startJsonRequest(url, 10);
    }

    private URL buildGetPersonUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/getperson?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("di", opponentId)
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reads "f", "a", "s1" and "u1". The Opponent gets no id, so callers must keep opponentId
     * themselves. A missing key reports onError.
     */
    private void handleGotPerson(int statusCode, String result) {
        JSONObject person;
        Opponent participant;
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleGetPersn::: error");
                if (personListener != null)
                    personListener.onError();
                break;
            case 3: // json success
                try {
                    person = new JSONObject(result);
                    participant = new Opponent();
                    participant.setFirstName(person.getString("f"));
                    participant.setAge(person.getString("a"));
                    participant.setSmallPhotoUrl(person.getString("s1"));
                    participant.setPhotoUrl(person.getString("u1"));

                    if (personListener != null)
                        personListener.onLoaded(participant);
                } catch (JSONException e) {
                    DebugLog.debug("ZAQ-DBHelper", "handleGotPerson-JSONException");
                    if (personListener != null)
                        personListener.onError();
                    e.printStackTrace();
                }
                break;
        }
    }

    public void getPersonMore() {
        URL url = buildGetPersonMoreUrl();
        DebugLog.log("ZAQ-DBH: getPrsnMore", url.toString());
        startJsonRequest(url, 15);
    }

    private URL buildGetPersonMoreUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/getpersonmore?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("di", opponentId)
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reads the age from "age", not from "a" as handleGotPerson does. Photos u1..u6 are optional,
     * and missing ones stay null in the six-slot array.
     */
    private void handlePersonMore(int statusCode, String result) {
        JSONObject json;
        Opponent participant;
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handlePersonMore::: error");
                if (personListener != null)
                    personListener.onError();
                break;
            case 3: // json success
                try {
                    json = new JSONObject(result);
                    participant = new Opponent();
                    participant.setId(json.getString("i"));
                    participant.setFirstName(json.getString("f"));
                    participant.setAge(json.getString("age"));
                    participant.setAbout(json.getString("ab"));
                    participant.setLastActive(json.getString("last_active"));
                    participant.setDistance(json.getString("d"));
                    participant.setQuizMatch(json.getString("quiz_match"));
                    String photoUrls[] = new String[6];
                    for (int j = 0; j < 6; j++)
                        if (!json.isNull("u" + (j + 1)))
                            photoUrls[j] = json.getString("u" + (j + 1));
                    participant.setPhotoUrls(photoUrls);
                    if (personListener != null)
                        personListener.onLoaded(participant);
                } catch (JSONException e) {
                    DebugLog.debug("ZAQ-DBHelper", "handlePersonMore-JSONException");
                    if (personListener != null)
                        personListener.onError();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Never posts directly: the answer URL is always queued under "sendq", and sendQuizWithUrl
     * posts it later with id 11.
     */
    public void sendQuiz(int question, int answer) {
        URL url = buildQuizUrl(question, answer);
        UrlBatchQueue.enqueueUrl(context, url, "sendq");
    }

    public void sendQuizWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH:sendQuiz:url:", url.toString());
        startJsonRequest(url, 11);
    }

    private URL buildQuizUrl(int question, int answer) {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/quiz?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("q", String.valueOf(question))
                .appendQueryParameter("aw", String.valueOf(answer))
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    private void handleQuizSent(int statusCode, String result) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "sendQuiz::: error");
                if (resultListener != null)
                    resultListener.onError();
                break;
            case 3: // json success
                DebugLog.log("ZAQ-DBHelper", "sendQuiz-SUCCESS");
                if (resultListener != null)
                    resultListener.onSuccess();
                break;
        }
    }

    public void getAnswers() {
        URL url = buildGetAnswersUrl();
        DebugLog.log("ZAQ-DBH:getAnsw:", url.toString());
        startJsonRequest(url, 16);
    }

    private URL buildGetAnswersUrl() {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/getquiz?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("di", opponentId)
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Needs at least 10 characters of body before parsing. A shorter success body, such as
     * {"q0":2} with 8 characters, gives onLoaded(null) rather than an error.
     */
    private void handleGotAnswers(int statusCode, String result) {
        int answers[] = null;
        JSONObject jsonResult = null;
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                if (answersListener != null)
                    answersListener.onError();
                DebugLog.debug("ZAQ-DBHelper", "handlegotanswers::: error");
                break;
            case 3: // json success
                if (result != null && result.length() >= 10) {
                    try {
                        // Fills 16 slots from q0 to q15, and a missing or null key gives -1. For
                        // example, {"q0":2,"q3":1} gives 2 at index 0, 1 at index 3 and -1
                        // everywhere else.
                        answers = new int[16];
                        jsonResult = new JSONObject(result);
                        for (int i = 0; i < answers.length; i++) {
                            if (jsonResult.isNull("q" + i))
                                answers[i] = -1;
                            else
                                answers[i] = jsonResult.getInt("q" + i);
                        }
                        if (answersListener != null)
                            answersListener.onLoaded(answers);
                    } catch (JSONException e) {
                        DebugLog.debug("ZAQ-DBHelper", "handlegotanswers-JSONException");
                        if (answersListener != null)
                            answersListener.onError();
                        e.printStackTrace();
                    }
                } else {
                    DebugLog.log("ZAQ-DBHelper", "handleGotAnswersResult --- jsonresult == null");
                    if (answersListener != null)
                        answersListener.onLoaded(null);
                }
                break;
        }
    }

    /**
     * Posts the ignore request at once with id 19. queueIgnore builds the same URL but only queues
     * it under "ign".
     */
    public void addIgnore(String opponentId) {
        URL url = buildIgnoreUrl(opponentId);
        DebugLog.log("ZAQ-DBH:addIgnore:url:", url.toString());
        startJsonRequest(url, 19);
    }

    public void queueIgnore(String opponentId) {
        URL url = buildIgnoreUrl(opponentId);
        UrlBatchQueue.enqueueUrl(context, url, "ign");
    }

    public void addIgnoreWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH:addIgnore:url:", url.toString());
        startJsonRequest(url, 19);
    }

    private URL buildIgnoreUrl(String opponentId) {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/ignore?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("di", opponentId)
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Connection failures are only reported; nothing is queued. A success needs "success" equal to
     * "done".
     */
    private void handleAddIgnore(int statusCode, String result) {
        JSONObject jsonResult = null;

        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                if (resultListener != null)
                    resultListener.onError();
                DebugLog.debug("ZAQ-DBHelper", "handleAddIgnore::: error");
                break;
            case 3: // json success
                DebugLog.log("ZAQ-DBHelper", "handleAddIgnore::: success");
                try {
                    jsonResult = new JSONObject(result);
                    String status = jsonResult.getString("success");
                    if (status.equals("done")) {
                        DebugLog.debug("ZAQ-DBHelper", "Add to ignore done");
                        if (resultListener != null)
                            resultListener.onSuccess();

                    } else {
                        if (resultListener != null)
                            resultListener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLog.debug("ZAQ-DBHelper", "handleAddIgnore::: JSON EXCEPTION");
                    if (resultListener != null)
                        resultListener.onError();
                }
                break;
        }
    }

    /**
     * Posts with id 20. Unlike addIgnore, a failure with no ResultListener is queued under "rem"
     * by handleRemoveIgnore.
     */
    public void removeIgnore(String opponentId) {
        URL url = buildRemoveIgnoreUrl(opponentId);
        DebugLog.log("ZAQ-DBH:remIgnore:url:", url.toString());
        startJsonRequest(url, 20);
    }

    public void removeIgnoreWithUrl(URL url) {
        DebugLog.log("ZAQ-DBH:remIgnore:url:", url.toString());
        startJsonRequest(url, 20);
    }

    private URL buildRemoveIgnoreUrl(String opponentId) {
        URL url = null;
        Uri uriBuilder = Uri.parse("https://api.server.example/removeignore?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .appendQueryParameter("di", opponentId)
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Any status-3 response counts as success, without reading the body.
     */
    private void handleRemoveIgnore(int statusCode, String result, URL urlToBatch) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleRemoveIgnore::: error");
                if (resultListener != null)
                    resultListener.onError();
                else
                    UrlBatchQueue.enqueueUrl(context, urlToBatch, "rem");
                break;

            case 3:
                if (resultListener != null)
                    resultListener.onSuccess();
                DebugLog.log("ZAQ-DBHelper", "handleRemoveIgnore::: success");
                break;
        }
    }

    public void getIgnoreList() {
        URL url = buildGetIgnoreUrl();
        DebugLog.log("ZAQ-DBH:getIgnList:url:", url.toString());
        startJsonRequest(url, 21);
    }

    private URL buildGetIgnoreUrl() {
        URL url = null;

        Uri uriBuilder = Uri.parse("https://api.server.example/getignore?").buildUpon()
                .appendQueryParameter(idParamName, person.getId())
                .appendQueryParameter(keyParamName, person.getKey())
                .build();
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * A success body must be a JSON array of entries with i, f, a, img_u1, img_s1 and last_active.
     * A body that is not an array, or a missing key, reports onError.
     */
    private void handleGotIgnoreList(int statusCode, String result) {
        JSONArray jsonIgnoreList;
        JSONObject jToken;
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                if (opponentsListener != null)
                    opponentsListener.onError();
                DebugLog.log("ZAQ-DBHelper", ("handleGotIgnoreList::: error"));
                break;
            case 3: // json success
                try {
                    if (result.trim().charAt(0) == '[') {
                        jsonIgnoreList = new JSONArray(result);

                        int size = jsonIgnoreList.length();
                        Opponent[] ignoreList_array = new Opponent[size];

                        DebugLog.log("ZAQ-DBHelper", "Matches:length: " + size);


                        for (int i = 0; i < size; i++) {
                            ignoreList_array[i] = new Opponent();
                            jToken = jsonIgnoreList.getJSONObject(i);
                            ignoreList_array[i].setId(jToken.getString("i"));
                            ignoreList_array[i].setFirstName(jToken.getString("f"));
                            ignoreList_array[i].setAge(jToken.getString("a"));
                            ignoreList_array[i].setPhotoUrl(jToken.getString("img_u1"));
                            ignoreList_array[i].setSmallPhotoUrl(jToken.getString("img_s1"));
                            ignoreList_array[i].setLastActive(jToken.getString("last_active"));
                        }

                        if (opponentsListener != null)
                            opponentsListener.onLoaded(ignoreList_array);
                    } else {
                        if (opponentsListener != null)
                            opponentsListener.onError();
                    }
                } catch (JSONException e) {
                    if (opponentsListener != null)
                        opponentsListener.onError();
                    DebugLog.debug("ZAQ-DBHelper", "handleGotIgnoreList-JSONException");
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * A subscription_datetime of 6 characters or fewer, such as "", counts as not subscribed.
     * Otherwise a negative days_left, such as "-1", gives no callback, and any other value, such
     * as "5", reports subscribed.
     */
    private void handleGotCoins(int statusCode, String result) {
        JSONObject jsonResult = null;
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleGotCoins::: error");
                break;
            case 3: // json success
                try {
                    jsonResult = new JSONObject(result);
                    String total = jsonResult.getString("total");
                    String subsc_dt = jsonResult.getString("subscription_datetime");
                    String days_view_profile = jsonResult.getString("days_left");
                    if (subsc_dt == null || subsc_dt.length() <= 6)
                        coinsListener.onCoins(total, false, days_view_profile);
                    else if (Double.valueOf(days_view_profile) < 0) {
                        // no callback when the days left are negative
                    } else
                        coinsListener.onCoins(total, true, days_view_profile);
                } catch (JSONException e) {
                    DebugLog.debug("ZAQ-DBHelper", "handleGotCoins-JSONException");
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Passes the boolean "first" field to the listener. A missing or non-boolean value only logs
     * the JSONException.
     */
    private void handleGetDayBonus(int statusCode, String result) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "handleGetDayBonus::: error");
                break;
            case 3: // json success
                try {
                    boolean first = new JSONObject(result).getBoolean("first");
                    dayBonusListener.onBonus(first);
                } catch (JSONException e) {
                    DebugLog.debug("ZAQ-DBHelper", "handlegetDayBonus-JSONException");
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only logs the outcome; no listener is called for either status.
     */
    private void handleNewSubscription(int statusCode, String result) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.debug("ZAQ-DBHelper", "newSbscr::: error");
                break;
            case 3: // json success
                DebugLog.log("ZAQ-DBHelper", "newSbscr-SUCCESS");
                break;
        }
    }

    /**
     * Fetches a fixed plain-text file with id 23 through HttpGetRequest. The response is handled
     * by handleUsStatus, not by the JSON dispatcher.
     */
    public void getUsStatus() {
        try {
            URL url = new URL("http://status.server.example/app/txt.txt");
            DebugLog.log("ZAQ-DBH:getUsStatus:url:", url.toString());
            startHttpGetRequest(url, 23);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void handleUsStatus(int statusCode, String result) {
            switch (statusCode) {
                case 0:
                case 1:
                case 2: // stream is empty
                case 4:
                    DebugLog.log("ZAQ-DBHelper", "getUsStatus::: error");
                    if (statusListener != null)
                        statusListener.onError();
                    break;
                case 3: // json success
                    DebugLog.log("ZAQ-DBHelper", "getUsStatus-SUCCESS: " + result);
                    // Splits on LF or CRLF. String.split drops trailing empty strings, so
                    // "1\nA\nB\n" still yields three lines.
                    String[] lines = result.split("\\r?\\n");
                    try {
                        // Enabled only when the first line parses to 1 and there are exactly three
                        // lines. "1\nA\nB" gives onStatus(true, "A", "B"), and "1\nA" gives
                        // onStatus(false, "", ""). A first line that is not a number reports
                        // onError.
                        if ((Integer.valueOf(lines[0]) == 1) && (lines.length == 3)) { // enabled
                            if (statusListener != null) {
                                statusListener.onStatus(true, lines[1], lines[2]);
                            }
                        } else {
                            if (statusListener != null) {
                                statusListener.onStatus(false, "", "");
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        DebugLog.log("ZAQ-DBHelper", "NumberFormatException");
                        if (statusListener != null)
                            statusListener.onError();
                    }
                    break;
            }
    }

    /**
     * Requests the user's album list with id 24. startJsonRequest sends ids 24 to 27 as GET
     * requests.
     */
    public void getAlbumLinks(String access_token, String email) {
        URL url = buildAlbumUrl(access_token, email);
        // the query holds the access token, so only the path is logged
        DebugLog.log("ZAQ-DBH:albumLinkUrl:", url.getPath());
        startJsonRequest(url, 24);
    }

    private URL buildAlbumUrl(String access_token, String email) {
        StringBuilder url = new StringBuilder("https://picasaweb.google.com/data/feed/api/user/");
        url.append(email.substring(0, email.indexOf('@'))).append("/?kind=album&alt=json&max-results=10&fields=entry(link,gphoto:albumType)");

        // The fixed query is already in the string, and the token is added through the Uri
        // builder, which percent-encodes it.
        Uri uriBuilder = Uri.parse(url.toString()).buildUpon()
                .appendQueryParameter("access_token", access_token)
                .build();
        URL finalUrl = null;
        try {
            finalUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return finalUrl;
    }

    /**
     * Looks for the first album whose type is ProfilePhotos and continues with getProfilePhotos on
     * its first link. If no album matches, onError is called. getProfilePhotos is called on this
     * instance, so the PhotoListener set here receives the photos.
     */
    private void handleAlbums(int statusCode, String result) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.log("ZAQ-DBHelper", "getUsStatus::: error");
                if (photoListener != null)
                    photoListener.onError();
                break;

            case 3: // json success
                try {
                    JSONObject jResult = new JSONObject(result);
                    JSONObject feed = jResult.getJSONObject("feed");
                    JSONArray entry = feed.getJSONArray("entry");

                    for (int i = 0; i < entry.length(); i++) {
                        JSONObject album = entry.getJSONObject(i);

                        // All the albums are located in "entry" array
                        JSONObject albumTypeObject = new JSONObject(album.optString("gphoto$albumType", "{}"));
                        String albumType = albumTypeObject.optString("$t");
                        DebugLog.log("ZAQ-DBHelper", "albumType"+albumType);
                        // Checking if the album is profile album
                        if (albumType.equals("ProfilePhotos")) {
                            // Retrieve url to the album to fetch photos from
                            String profileAlbumUrl = album.getJSONArray("link").getJSONObject(0).getString("href");
                            getProfilePhotos(profileAlbumUrl);
                            return;
                        }
                    }
                    if (photoListener != null)
                        photoListener.onError();
                } catch (JSONException e) {
                    DebugLog.log("ZAQ-DBHelper", "handleGetAlbum-JSONException");
                    if (photoListener != null)
                        photoListener.onError();
                    e.printStackTrace();
                }
                break;
        }
    }

    public void getProfilePhotos(String albumUrl) {
        URL url = buildProfilePhotosUrl(albumUrl);
        DebugLog.log("ZAQ-DBH:getProfPhUrl:", url.toString());
        startJsonRequest(url, 25);
    }

    /**
     * Asks for at most 10 entries, limited to their content field. Because the request uses id 25,
     * startJsonRequest sends it as GET.
     */
    private URL buildProfilePhotosUrl(String albumUrl) {
        Uri uriBuilder = Uri.parse(albumUrl).buildUpon()
                .appendQueryParameter("max-results", "10")
                .appendQueryParameter("fields", "entry(content)")
                .build();

        URL url = null;
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    private void handleProfilePhotos(int statusCode, String result) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.log("ZAQ-DBHelper", "getUsStatus::: error");
                if (photoListener != null)
                    photoListener.onError();
                break;

            case 3: // json success
                try {
                    JSONObject jResult = new JSONObject(result);
                    JSONObject feed = jResult.getJSONObject("feed");
                    JSONArray entry = feed.getJSONArray("entry");
                    // At most 6 photos are used. With fewer photos the remaining slots in both
                    // six-slot arrays stay null.
                    int photosCount = entry.length();
                    if (photosCount > 6) {
                        photosCount = 6;
                    }
                    // Initialize two arrays for holding photo urls and small photo urls
                    String[] photoUrlsArray = new String[6];
                    String[] smallPhotoUrlsArray = new String[6];

                    // Loop through the photos and populate photo url arrays
                    for (int i = 0; i < photosCount; i++) {
                        JSONObject photo = entry.getJSONObject(i);

                        // Photo content is located inside a "content" element
                        JSONObject content = photo.getJSONObject("content");

                        // Get the photo url
                        photoUrlsArray[i] = content.getString("src");

                        // Get photo url without last section
                        String urlFirstPart = photoUrlsArray[i].substring(0, photoUrlsArray[i].lastIndexOf("/"));
                        // Get last section of the photo url
                        String urlLastPart = photoUrlsArray[i].substring(photoUrlsArray[i].lastIndexOf("/"));

                        // The small URL inserts "/s144" before the last path segment. For example,
                        // ".../abc/p.jpg" becomes ".../abc/s144/p.jpg".
                        smallPhotoUrlsArray[i] = urlFirstPart +
                                "/s144" + // Use size small (144px) for the small photo
                                urlLastPart;

                        DebugLog.log("ZAQ-DBHelper", "photoUrl: " + photoUrlsArray[i]);
                        DebugLog.log("ZAQ-DBHelper", "small_photos_url: " + smallPhotoUrlsArray[i]);
                    }
                    if (photoListener != null){
                        photoListener.onLoaded(photoUrlsArray, smallPhotoUrlsArray);
                    }
                } catch (JSONException e) {
                    DebugLog.log("ZAQ-DBHelper", "handleGetAlbum-JSONException");
                    if (photoListener != null)
                        photoListener.onError();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Lists up to 100 albums with id 26 for the album picker. handleGooglePhotoList reports them
     * to the AlbumsListener.
     */
    public void getGooglePhotos(String accessToken, String email) {
        URL url = buildGooglePhotosUrl(accessToken, email);
        // the query holds the access token, so only the path is logged
        DebugLog.log("ZAQ-DBH:gGoogAlb:", url.getPath());
        startJsonRequest(url, 26);
    }

    private URL buildGooglePhotosUrl(String accessToken, String email) {
        StringBuilder url = new StringBuilder("https://picasaweb.google.com/data/feed/api/user/");
        url.append(email.substring(0, email.indexOf('@'))).append("/?kind=album&alt=json&max-results=100&fields=entry(link,title,gphoto:numphotos,media:group(media:thumbnail))");
        Uri uriBuilder = Uri.parse(url.toString()).buildUpon()
                .appendQueryParameter("access_token", accessToken)
                .build();
        URL finalUrl = null;
        try {
            finalUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return finalUrl;
    }

    /**
     * Builds four parallel lists in which index i always describes the same album: its link,
     * title, photo count as text, and first thumbnail URL.
     */
    private void handleGooglePhotoList(int statusCode, String result) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.log("ZAQ-DBHelper", "gGoogAlb::: error");
                if (albumsListener != null)
                    albumsListener.onError();
                break;

            case 3: // json success
                try {
                    JSONObject jResult = new JSONObject(result);
                    JSONObject feed = jResult.getJSONObject("feed");
                    JSONArray entries = feed.getJSONArray("entry");
                    ArrayList<String> albumLinksArray = new ArrayList<>();
                    ArrayList<String> albumTitlesArray = new ArrayList<>();
                    ArrayList<String> albumPhotoCountArray = new ArrayList<>();
                    ArrayList<String> albumThumbnailUrlsArray = new ArrayList<>();
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);

                        // All the albums are located in "entry" array
                        JSONObject albumTitleObject = entry.getJSONObject("title");     // Get the album title
                        String title = albumTitleObject.optString("$t");
                        albumTitlesArray.add(title);        // Add the title to the list of album titles

                        // Retrieve url to the album to fetch photos from
                        String profileAlbumUrl = entry.getJSONArray("link").getJSONObject(0).getString("href");

                        albumLinksArray.add(profileAlbumUrl);       // Add the url to the list of albums to fetch photos from

                        // optString gives "" when "gphoto$numphotos" is missing, and parsing ""
                        // throws JSONException. So one album without this field, or without a
                        // media group, fails the whole list with onError.
                        JSONObject numPhotosObject = new JSONObject(entry.optString("gphoto$numphotos"));     // Get the number of photos in an album
                        albumPhotoCountArray.add(numPhotosObject.optString("$t"));      // Add the number of photos (string) to an array

                        JSONObject groupObject = new JSONObject(entry.optString("media$group"));
                        JSONArray thumbnailArray = new JSONArray(groupObject.optString("media$thumbnail"));

                        // Get the first thumbnail from the entry
                        JSONObject firstPhotoThumbnail = thumbnailArray.getJSONObject(0);

                        // Get the url of the thumbnail and add it to the list of album thumbnail urls
                        albumThumbnailUrlsArray.add(firstPhotoThumbnail.getString("url"));
                    }

                    if (albumsListener != null){
                        albumsListener.onLoaded(albumLinksArray, albumTitlesArray, albumPhotoCountArray, albumThumbnailUrlsArray);
                    }

                } catch (JSONException e) {
                    DebugLog.log("ZAQ-DBHelper", "handlegGoogAlb-JSONException");
                    if (albumsListener != null)
                        albumsListener.onError();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Requests up to 50 photos of one album with id 27. Only the albumUrl argument is used, so no
     * Person is needed.
     */
    public void getGooglePhotoUrls(String albumUrl) {
        URL url = buildGooglePhotoUrls(albumUrl);
        DebugLog.log("ZAQ-DBH:getGoogPho:", url.toString());
        startJsonRequest(url, 27);
    }

    private URL buildGooglePhotoUrls(String albumUrl) {
        Uri uriBuilder = Uri.parse(albumUrl).buildUpon()
                .appendQueryParameter("max-results", "50")
                .appendQueryParameter("fields", "entry(content)")
                .build();

        URL url = null;
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Unlike handleProfilePhotos, there is no limit of six. Every entry adds one full-size URL and
     * one "/s144" small URL at the same index of the two lists.
     */
    private void handleGooglePhotoUrls(int statusCode, String result) {
        switch (statusCode) {
            case 0:
            case 1:
            case 2: // stream is empty
            case 4:
                DebugLog.log("ZAQ-DBHelper", "getGoogPho::: error");
                if (photoUrlsListener != null)
                    photoUrlsListener.onError();
                break;

            case 3: // json success
                try {
                    JSONObject jResult = new JSONObject(result);
                    JSONObject feed = jResult.getJSONObject("feed");
                    JSONArray entry = feed.getJSONArray("entry");

                    List<String> urls = new ArrayList<>();
                    List<String> smallUrls = new ArrayList<>();
                    for (int i = 0; i < entry.length(); i++) {
                        JSONObject photo = entry.getJSONObject(i);
                        // Photo content is located inside a "content" element
                        JSONObject content = photo.getJSONObject("content");
                        String photoSrcUrl = content.getString("src");

                        // Get the photo url
                        urls.add(content.getString("src"));

                        // Get photo url without last section
                        String urlFirstPart = photoSrcUrl.substring(0, photoSrcUrl.lastIndexOf("/"));
                        // Get last section of the photo url
                        String urlLastPart = photoSrcUrl.substring(photoSrcUrl.lastIndexOf("/"));

                        smallUrls.add(urlFirstPart +
                                "/s144" + // Use size small (144px) for the small photo
                                urlLastPart);
                    }
                    if (photoUrlsListener != null){
                        photoUrlsListener.onLoaded(urls, smallUrls);
                    }
                } catch (JSONException e) {
                    DebugLog.log("ZAQ-DBHelper", "getGoogPho-JSONException");
                    if (photoUrlsListener != null)
                        photoUrlsListener.onError();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only request id 23 is routed. Every call starts a new Thread for the HttpGetRequest task.
     */
    private void startHttpGetRequest(URL url, int methodId) {
        HttpGetRequest.Listener usStatusListener = new HttpGetRequest.Listener() {
            @Override
            public void onResult(int statusCode, int requestId, String result, URL urlToBatch) {
                switch (requestId) {
                    case 23:
                        handleUsStatus(statusCode, result);
                        break;
                }
            }
        };
        Runnable task = new HttpGetRequest(url, methodId, usStatusListener);
        new Thread(task).start();
    }

    /**
     * Before each request, except ids 4, 5 and 11, asks UrlBatchQueue to send its queued URLs if
     * they are due. So posting an image, a queued rating or a queued quiz answer never triggers
     * that step.
     */
    private void startJsonRequest(URL url, int methodId) {
        switch (methodId) {
            case 4:
            case 5:
            case 11:
                break;
            default:
                UrlBatchQueue.sendIfDue(context);
                break;
        }
        // A new listener is made for each request and captures this instance. The handler it calls
        // therefore reads the listener fields and opponentId of the instance that started the
        // request.
        ServerRequest.Listener mDbResponseListener = new ServerRequest.Listener() {
            @Override
            public void onResult(int statusCode, int requestId, String result, URL urlToBatch) {
                DebugLog.log("ZAQ-DBHelper", "ZAQ-JSON Result:" + result);
                // The ids must match those passed by the request methods above. An id with no case
                // here, such as 23, is only logged.
                switch (requestId) {
                    case 0:
                        handleSyncResponse(statusCode, result);
                        break;
                    case 3:
                        handleLookForDone(statusCode, result);
                        break;
                    case 6:
                        handleGotMatches(statusCode, result);
                        break;
                    case 5:
                        handleRateUserDone(statusCode, result);
                        break;
                    case 8:
                        handleGotChatHistory(statusCode, result);
                        break;
                    case 4:
                        handleImagesSent(statusCode, result);
                        break;
                    case 1:
                        handleSettingsSaved(statusCode, result, urlToBatch);
                        break;
                    case 2:
                        handleOptionsSaved(statusCode, result, urlToBatch);
                        break;
                    case 7:
                        handleMsgSent(statusCode, result, urlToBatch);
                        break;
                    case 9:
                        handleSaveLocation(statusCode, result, urlToBatch);
                        break;
                    case 12:
                        handleGotLocation(statusCode, result);
                        break;
                    case 22:
                        handleFeedSent(statusCode, result, urlToBatch);
                        break;
                    case 10:
                        handleGotPerson(statusCode, result);
                        break;
                    case 15:
                        handlePersonMore(statusCode, result);
                        break;
                    case 16:
                        handleGotAnswers(statusCode, result);
                        break;
                    case 17:
                        handleMarkedSeen(statusCode, result, urlToBatch);
                        break;
                    case 19:
                        handleAddIgnore(statusCode, result);
                        break;
                    case 20:
                        handleRemoveIgnore(statusCode, result, urlToBatch);
                        break;
                    case 21:
                        handleGotIgnoreList(statusCode, result);
                        break;
                    case 11:
                        handleQuizSent(statusCode, result);
                        break;
                    case 13:
                        handleGotCoins(statusCode, result);
                        break;
                    case 14:
                        handleGetDayBonus(statusCode, result);
                        break;
                    case 18:
                        handleNewSubscription(statusCode, result);
                        break;
                    case 24:
                        handleAlbums(statusCode, result);
                        break;
                    case 25:
                        handleProfilePhotos(statusCode, result);
                        break;
                    case 26:
                        handleGooglePhotoList(statusCode, result);
                        break;
                    case 27:
                        handleGooglePhotoUrls(statusCode, result);
                        break;
                }
            }
        };
        Runnable requestTask;
        // Ids 24 to 27, the album feed calls, use GET. All backend calls use POST, although their
        // parameters travel in the query string.
        switch (methodId) {
            case 24:
            case 25:
            case 26:
            case 27:
                requestTask = new ServerRequest(url, methodId, mDbResponseListener, "GET");
                break;
            default:
                requestTask = new ServerRequest(url, methodId, mDbResponseListener, "POST");
        }
        // Each request runs on its own new Thread. Results therefore reach the handlers through
        // the listener that ServerRequest calls, not on the calling thread.
        new Thread(requestTask).start();
    }


    /**
     * Receives the "first" flag parsed by handleGetDayBonus.
     */
    public static abstract class DayBonusListener {
        public abstract void onBonus(boolean firstTime);
    }

    /**
     * Receives the total, whether a subscription counts as active, and days_left as text,
     * following the rules in handleGotCoins.
     */
    public static abstract class CoinsListener {
        public abstract void onCoins(String total, boolean subscribed, String daysLeft);
    }

    /**
     * Receives locations and addresses as parallel collections of equal length, where the entry at
     * index i of each describes the same place.
     */
    public static abstract class LocationsListener {
        public abstract void onLoaded(LatLng[] locations, ArrayList<String> addresses);

        public abstract void onError();
    }

    /**
     * Receives one page of people, or null when the success body is not an array. onError covers
     * both connection and parse failures.
     */
    public static abstract class LookListener {
        public abstract void onLoaded(Opponent[] opponents);

        public abstract void onError();
    }

    public static abstract class PersonListener {
        public abstract void onLoaded(Opponent opponent);

        public abstract void onError();
    }

    /**
     * onEmpty covers status 2 and an empty history array; onError covers other failures and
     * malformed JSON.
     */
    public static abstract class ChatListener {
        public abstract void onLoaded(ArrayList<Msg> messages);

        public abstract void onEmpty();

        public abstract void onError();
    }

    public static abstract class MatchesListener {
        public abstract void onLoaded(ArrayList<Opponent> chatArrayList);

        public abstract void onError();
    }

    /**
     * Shared by most write calls. Its presence also changes failure handling in the handlers that
     * queue: with a ResultListener they report onError, without one they queue the URL.
     */
    public static abstract class ResultListener {
        public abstract void onSuccess();
        public abstract void onError();
    }

    /**
     * onErrorCode receives "SYNC-CON", "SYNC-JSON", "IMG-CON", "LOOK-CON" or "LOOK-JSON". onError
     * covers a first-run rejection and coordinates rejected after sync. onLoaded ends the chain,
     * with null when no people were returned.
     */
    public static abstract class SearchListener {
        public abstract void onLoaded(Opponent[] opponents);
        public abstract void onError();
        public abstract void onErrorCode(String errorCode);
    }

    public static abstract class OpponentsListener {
        public abstract void onLoaded(Opponent[] opponents);

        public abstract void onError();
    }

    /**
     * Both arrays always have six slots. Slots beyond the photos found stay null.
     */
    public static abstract class PhotoListener {
        public abstract void onLoaded(String[] photoUrls, String[] photoSmallUrls);

        public abstract void onError();
    }

    public static abstract class AlbumsListener {
        public abstract void onLoaded(ArrayList<String> profileAlbumLinks, ArrayList<String> albumTitles, ArrayList<String> albumPhotoCount, ArrayList<String> albumThumbnailLinks);
        public abstract void onError();
    }

    /**
     * The two lists have the same length, and index i of the small list is the "/s144" form of
     * index i of the full list.
     */
    public static abstract class PhotoUrlsListener {
        public abstract void onLoaded(List<String> photoUrls, List<String> smallPhotoUrls);

        public abstract void onError();
    }

    /**
     * Receives 16 answers with -1 for unanswered questions, or null when the body is shorter than
     * 10 characters.
     */
    public static abstract class AnswersListener {
        public abstract void onLoaded(int[] answers);

        public abstract void onError();
    }

    /**
     * Called with true and the second and third lines of the status file when it is enabled.
     * Otherwise it is called with false and empty strings, and a non-numeric first line calls
     * onError.
     */
    public static abstract class StatusListener {
        public abstract void onStatus(Boolean enabled, String photoUrl, String linkUrl);

        public abstract void onError();
    }
}
