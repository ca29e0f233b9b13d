/*
 * Keeps a persistent first-in-first-out queue of request URLs, each tagged with a type string, as
 * two parallel JSON lists in the "batch008" preferences under "url1" and "type1". enqueueUrl
 * appends a pair and, once ten or more are stored, asks sendIfDue, which throttles and then calls
 * sendAllBatchedUrls. That method sends only the head pair through ServerApi; its success callback
 * removes the head and calls sendAllBatchedUrls again, so entries go out one at a time in order
 * until the queue is empty. On error the chain stops with the failed entry still at the head, so
 * it is the first one sent on the next attempt.
 */
package com.rallenix.local.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UrlBatchQueue {

    /**
     * Time of the last send started by sendIfDue; it starts at 0, so the first call is never
     * throttled.
     */
    private static long lastSendTime;

    /**
     * True while a send chain runs, from the head entry sent until the queue is empty or a send
     * fails, so that sendIfDue starts no second chain.
     */
    private static volatile boolean sending;

    public static void enqueueUrl(Context context, URL url, String type) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("batch008", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        Type collectionType = new TypeToken<List<String>>() {}.getType();

        String urlListString = sharedPreferences.getString("url1", null);
        String typeListString = sharedPreferences.getString("type1", null);
        List<String> urlList = gson.fromJson(urlListString, collectionType);
        List<String> typeList = gson.fromJson(typeListString, collectionType);

        // If either list is missing, both restart empty, which keeps index i of one list paired
        // with index i of the other.
        if (urlList == null || typeList == null) {
            urlList = new ArrayList<String>();
            typeList = new ArrayList<String>();
        }

        urlList.add(url.toString());
        typeList.add(type);

        urlListString = new Gson().toJson(urlList);
        typeListString = new Gson().toJson(typeList);

        editor.putString("url1", urlListString);
        editor.putString("type1", typeListString);
        // commit writes synchronously, so the new entry is stored before any send below reads the
        // lists back.
        editor.commit();

        // Example: with nine entries stored, adding the tenth triggers a send attempt; below ten,
        // nothing is sent from here.
        if (urlList.size() >= 10) {
            sendIfDue(context);
        }

    }

    public static synchronized void sendIfDue(Context context) {
        // At most one send starts per 4000 ms, and none while a chain runs. Example: after a send
        // at t, a call at t+3000 is skipped and one at t+4001 sends.
        if (!sending && System.currentTimeMillis() > (lastSendTime + 4000)) {
            lastSendTime = System.currentTimeMillis();
            sendAllBatchedUrls(context);
        }
    }

    /**
     * Public and unthrottled: calling it directly skips the time and running checks in sendIfDue.
     */
    public static void sendAllBatchedUrls(final Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("batch008", Context.MODE_PRIVATE);

            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<String>>() {}.getType();

            String urlListString = sharedPreferences.getString("url1", null);
            String typeListString = sharedPreferences.getString("type1", null);
            List<String> urlList = gson.fromJson(urlListString, collectionType);
            List<String> typeList = gson.fromJson(typeListString, collectionType);
            // Cleared on every read, so the chain ends with sending false when the queue is empty
            // or unreadable; it is set back to true only when a head pair is about to be sent.
            sending = false;

            if (urlList != null && typeList != null) {
                if (urlList.size() > 0 && typeList.size() > 0) {
                    sending = true;

                    // On success the sent entry is removed and the next one is sent
                    ServerApi.ResultListener apiListener = new ServerApi.ResultListener() {
                        @Override
                        public void onSuccess() {
                            removeSentBatch(context);
                            sendAllBatchedUrls(context);
                        }

                        @Override
                        public void onError() {
                            DebugLog.log("ZAQ-Batcher", "sendAllBatchedUrls#onError");
                            sending = false;
                        }
                    };

                    ServerApi mServerApi = new ServerApi(context, apiListener);
                    // The head type tag picks which ServerApi request receives the head URL.
                    if (typeList.get(0).equals("rate")) {
                        mServerApi.rateUserWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("img")) {
                        mServerApi.sendImagesWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("ign")) {
                        mServerApi.addIgnoreWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("set")) {
                        mServerApi.saveSettingsWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("opt")) {
                        mServerApi.setOptionsWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("msg")) {
                        mServerApi.sendMessageWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("mark")) {
                        mServerApi.markChatSeenWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("loc")) {
                        mServerApi.saveLocationWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("sendq")) {
                        mServerApi.sendQuizWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("rem")) {
                        mServerApi.removeIgnoreWithUrl(parseUrl(urlList.get(0)));
                    } else if (typeList.get(0).equals("feed")) {
                        mServerApi.sendFeedWithUrl(parseUrl(urlList.get(0)));
                    }



                }
            }

        }

    }

    /**
     * Drops only the head pair and saves both lists again; a missing or empty queue is left as it
     * is.
     */
    private static void removeSentBatch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("batch008", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        Type collectionType = new TypeToken<List<String>>() {}.getType();

        String urlListString = sharedPreferences.getString("url1", null);
        String typeListString = sharedPreferences.getString("type1", null);
        List<String> urlList = gson.fromJson(urlListString, collectionType);
        List<String> typeList = gson.fromJson(typeListString, collectionType);

        if (urlList != null && typeList != null) {
            if (urlList.size() > 0 && typeList.size() > 0) {
                urlList.remove(0);
                typeList.remove(0);

                urlListString = new Gson().toJson(urlList);
                typeListString = new Gson().toJson(typeList);

                editor.putString("url1", urlListString);
                editor.putString("type1", typeListString);
                editor.commit();
            }
        }
    }

    /**
     * Passes the text through Uri and back into a URL; on a malformed URL it prints the error and
     * returns null.
     */
    private static URL parseUrl(String urlString) {
        Uri url = Uri.parse(urlString);
        URL sendUrl = null;
        try {
            sendUrl = new URL(url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return sendUrl;
    }

}
