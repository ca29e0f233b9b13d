/*
 * Persists the user's profile, settings, chat history and conversation list in Android
 * SharedPreferences files. Profile and settings live in "person016"; flags, the token and the
 * active location live in "indelible017"; each chat has a file named from both user ids; the
 * conversation list has a file per user id. Lists are stored as indexed keys: opponents keep a
 * stored "count", while chat slots use a count the caller passes. appendMessage and the rise* and
 * mark helpers load a whole list, change it and save it back, so calls that touch the same file
 * should not interleave.
 */
package com.rallenix.local.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.rallenix.local.objects.Msg;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import java.util.ArrayList;

public class PreferencesStore {

    /**
     * Empties the "person016" profile file and a "results016" file; "indelible017" (token, flags,
     * active location) and the chat and opponent files are left as they are.
     */
    public static void clearPrefs(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        sharedPreferences = context.getSharedPreferences("results016", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Builds a Person from name, age and about only; missing keys become empty strings, and the
     * last constructor argument is passed as 0.
     */
    public static Person getPerson(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        String fname = sharedPreferences.getString("fname", "");
        String age = sharedPreferences.getString("age", "");
        String about = sharedPreferences.getString("about", "");
        return new Person(fname, age, about, 0);
    }

    public static String getFirstName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        return sharedPreferences.getString("fname", "");
    }

    /**
     * Writes identity fields only, so "about", location and settings keys survive a re-save of the
     * profile. apply() queues the disk write, but later reads through SharedPreferences already
     * see the new values.
     */
    public static void savePerson(Context context, Person person) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fb_id", person.getId());
        editor.putString("gender", person.getGender());
        editor.putString("fname", person.getFirstName());
        editor.putString("lname", person.getLastName());
        editor.putString("email", person.getEmail());
        editor.putString("age", person.getAge());
        editor.apply();
    }

    /**
     * Coordinates are stored as strings through String.valueOf, so getLocation parses them back
     * with Double.valueOf.
     */
    public static void saveLocation(Context context, Person person) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lng", String.valueOf(person.getLongitude()));
        editor.putString("lat", String.valueOf(person.getLatitude()));
        editor.putString("address", person.getAddress());
        editor.apply();
    }

    /**
     * Missing coordinates default to "0", which parses to 0.0, and "key" is returned as the
     * password argument. A NullPointerException, for example from a null context, is logged to
     * Crashlytics and null is returned, so callers must check for null.
     */
    public static Person getLocation(Context context) {
        Person person = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
            double lng = Double.valueOf(sharedPreferences.getString("lng", "0"));
            double lat = Double.valueOf(sharedPreferences.getString("lat", "0"));
            String address = sharedPreferences.getString("address", "");
            String fb_id = sharedPreferences.getString("fb_id", "0");
            String password = sharedPreferences.getString("key", "0");
            person = new Person(lng, lat, address, fb_id, password);
        } catch (NullPointerException err){
            Crashlytics.logException(err);
        }
        return person;
    }

    /**
     * Fills the given Person in place; any missing value becomes the string "0" rather than an
     * empty string, so a test for an absent id must compare against "0".
     */
    public static void loadCredentials(Context context, Person person) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        person.setId(sharedPreferences.getString("fb_id", "0"));
        person.setKey(sharedPreferences.getString("key", "0"));
        person.setEmail(sharedPreferences.getString("email", "0"));
    }

    /**
     * Same three fields as loadCredentials, plus gender, which also defaults to "0", and the two
     * search flags.
     */
    public static void loadPersonFull(Context context, Person person) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        person.setId(sharedPreferences.getString("fb_id", "0"));
        person.setKey(sharedPreferences.getString("key", "0"));
        person.setEmail(sharedPreferences.getString("email", "0"));
        person.setGender(sharedPreferences.getString("gender", "0"));
        // "searching_male" goes to setSearchingMale and "searching_female" to setSearchingFemale, as
        // savePersonSettings writes them, so change both places together.
        person.setSearchingMale(sharedPreferences.getBoolean("searching_male", true));
        person.setSearchingFemale(sharedPreferences.getBoolean("searching_female", true));
    }

    /**
     * Both flags default to true, so before savePersonSettings has run, both read as true.
     */
    public static void loadSearchSettings(Context context, Person person) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        person.setSearchingMale(sharedPreferences.getBoolean("searching_male", true));
        person.setSearchingFemale(sharedPreferences.getBoolean("searching_female", true));
    }

    /**
     * Kept in "indelible017", so clearPrefs does not reset it.
     */
    public static void setLoggedOut(Context context, boolean state){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("logged_out", state);
        editor.apply();
    }

    /**
     * Generic int store; a key never written reads as 0, so a stored 0 and an absent key look the
     * same.
     */
    public static int getIntPref(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public static void setIntPref(Context context, String key, int data){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, data);
        editor.apply();
    }

    public static void setToken(Context context, String token){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.apply();
    }

    /**
     * Returns an empty string when no token was saved.
     */
    public static String getToken(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    // Stores only the last "count" valid messages, the newest one at slot count-1
    public static void saveMessages(Context context, ArrayList<Msg> msgArray, String myId, String opponentId, int count){
        // The filter works on a new list, so removing entries leaves the caller's msgArray
        // unchanged.
        ArrayList<Msg> mArray = new ArrayList<>();
        mArray.addAll(msgArray);
        if(mArray.size()>0){

            for(int j=0; j<mArray.size(); j++){
                // Drops messages whose date-time is shorter than 2 characters or whose sender id
                // is empty; j-- re-checks the same index, because remove shifts the next element
                // into it.
                if(mArray.get(j).getDateTime().length()<2 || mArray.get(j).getSenderId().length()<1){
                    mArray.remove(j);
                    j--;
                }
            }

            // One file per ordered pair of ids, myId first, so loadMessages must pass the ids in
            // the same order to find it.
            SharedPreferences sharedPreferences = context.getSharedPreferences("chat5_" + myId + "_" + opponentId, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // first is the index just below the oldest message kept. With 35 messages and count
            // 30, first = 35-30-1 = 4, so indexes 34 down to 5 (30 messages) are written; with 3
            // messages, 3-30-1 = -28 is clamped to -1 and all three are written.
            int first = (mArray.size()-count)-1;
            if(first<-1){
                first = -1;
            }

            int n=0;
            // Walks from newest to oldest, filling slots from count-1 downward. With 3 messages
            // and count 30 they land in slots 29, 28 and 27; slots 0 to 26 are not written by this
            // call and keep whatever they held.
            for(int i=(mArray.size()-1); i>first; i--, n++){
                editor.putString("fbid_" + (count-n-1), mArray.get(i).getSenderId());
                editor.putString("msg_" + (count-n-1), mArray.get(i).getText());
                editor.putString("dt_" + (count-n-1), mArray.get(i).getDateTime());
                editor.putBoolean("sent_" + (count-n-1), mArray.get(i).isSent());
            }
            editor.apply();
        }
    }

    /**
     * Reads slots 0 to count-1 in order, so the result runs oldest to newest. A slot is skipped
     * when its text or date-time is empty, which hides slots never written. count must equal the
     * value used when saving, or slot numbers will not line up.
     */
    public static ArrayList<Msg> loadMessages(Context context, String myId, String opponentId, int count){
        SharedPreferences accessPreferences = context.getSharedPreferences("chat5_" + myId + "_" + opponentId, Context.MODE_PRIVATE);

        ArrayList<Msg> mArray = new ArrayList<>();
        for(int i=0; i<count; i++){
            String msg = accessPreferences.getString("msg_" + i, "");
            String dt = accessPreferences.getString("dt_" + i, "");
            String fbid = accessPreferences.getString("fbid_" + i, "");
            boolean sent = accessPreferences.getBoolean("sent_" + i, false);
            if(msg.length()>0 && dt.length()>0){
                mArray.add(new Msg(fbid, msg, dt, sent));
            }
        }
        return mArray;
    }

    public static void appendMessage(Context context, Person me, String opponentId, String msg, String dt){
        // Load, append and save all use a window of 30, so once there are more than 30 messages
        // the oldest one drops out.
        ArrayList<Msg> mArray = PreferencesStore.loadMessages(context, me.getId(), opponentId, 30);
        // The new message is recorded with opponentId as its sender and sent set to false.
        mArray.add(new Msg(opponentId, msg, dt, false));
        PreferencesStore.saveMessages(context, mArray, me.getId(), opponentId, 30);
        // The last list element is the message just added, so the conversation list gets its date
        // and moves that opponent to the top.
        PreferencesStore.riseNewMsgInOpponentsList(context, opponentId, me.getId(), msg, mArray.get(mArray.size()-1).getDateTime());
    }

    /**
     * A null or empty list is ignored, so an empty list never clears stored opponents. Entries
     * past a new, shorter size stay in the file but are not read, since loadOpponents stops at
     * "count". Keys other than "fbid_" have no underscore before the index.
     */
    public static void saveOpponents(Context context, ArrayList<Opponent> arrayList, String myId){
        if(arrayList!=null && arrayList.size()>0){

            SharedPreferences sharedPreferences = context.getSharedPreferences("opponents_" + myId, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putInt("count", arrayList.size());

            for(int i=0; i<arrayList.size(); i++){
                editor.putString("fbid_" + i, arrayList.get(i).getId());
                editor.putString("fname" + i, arrayList.get(i).getFirstName());
                editor.putString("age" + i, arrayList.get(i).getAge());
                editor.putString("img" + i, arrayList.get(i).getPhotoUrl());
                editor.putString("s_img" + i, arrayList.get(i).getSmallPhotoUrl());
                editor.putString("was" + i, arrayList.get(i).getLastActive());
                editor.putString("l_msg" + i, arrayList.get(i).getLatestMessage());
                editor.putString("l_msg_d" + i, arrayList.get(i).getLatestMessageTime());
                editor.putBoolean("all" + i, arrayList.get(i).isLatestMessageRead());
                editor.putBoolean("notif" + i, arrayList.get(i).isMatch());
            }
            editor.apply();
        }
    }

    /**
     * Rebuilds the list in stored order from index 0 to "count"-1; with no saved list, count is 0
     * and the list comes back empty. Missing strings become empty, a missing "all" flag reads as
     * true and a missing "notif" flag as false.
     */
    public static ArrayList<Opponent> loadOpponents(Context context, String myId){
        SharedPreferences accessPreferences = context.getSharedPreferences("opponents_" + myId, Context.MODE_PRIVATE);
        ArrayList<Opponent> opponents = new ArrayList<>();

        int count = accessPreferences.getInt("count", 0);

        for(int i=0; i<count; i++){
            opponents.add(new Opponent());
            opponents.get(i).setId(accessPreferences.getString("fbid_" + i, ""));
            opponents.get(i).setFirstName(accessPreferences.getString("fname" + i, ""));
            opponents.get(i).setAge(accessPreferences.getString("age" + i, ""));
            opponents.get(i).setPhotoUrl(accessPreferences.getString("img" + i, ""));
            opponents.get(i).setSmallPhotoUrl(accessPreferences.getString("s_img" + i, ""));
            opponents.get(i).setLastActive(accessPreferences.getString("was" + i, ""));
            opponents.get(i).setLatestMessage(accessPreferences.getString("l_msg" + i, ""));
            opponents.get(i).setLatestMessageTime(accessPreferences.getString("l_msg_d" + i, ""));
            opponents.get(i).setLatestMessageRead(accessPreferences.getBoolean("all" + i, true));
            opponents.get(i).setMatch(accessPreferences.getBoolean("notif" + i, false));
        }
        return opponents;
    }

    // Moves the opponent to the top of the list and marks it as a new match
    public static void riseNewMatchInOpponentsList(Context context, String opponentId, String myId){
        DebugLog.log("ZAQ-ShPref", "riseNewMatchInOpponentsList");

        ArrayList<Opponent> opponents = PreferencesStore.loadOpponents(context, myId);

        // The loop has no break, so if an id appears more than once, the last matching index is
        // used.
        int position = -1;
        for (int i=0; i<opponents.size(); i++) {
            if(opponents.get(i).getId().equals(opponentId)){
                position = i;
            }
        }

        // Nothing is saved when the opponent is not in the stored list.
        if(position>-1){
            Opponent tmpOpponent = opponents.get(position);
            opponents.remove(position);
            // riseNewMsgInOpponentsList compares against this same literal, so the two must stay
            // identical.
            tmpOpponent.setLatestMessage("match6t4y8n4f9000");
            tmpOpponent.setLatestMessageTime(AppUtils.getCurrentUtcTimestamp(context));
            tmpOpponent.setMatch(true);
            // Removing and then inserting at index 0 keeps the size unchanged, and saveOpponents
            // rewrites every index in the new order.
            opponents.add(0, tmpOpponent);
            PreferencesStore.saveOpponents(context, opponents, myId);
        }
    }

    // Moves the opponent to the top of the list with its latest message
    public static void riseNewMsgInOpponentsList(Context context, String opponentId, String myId, String msg, String date){
        DebugLog.log("ZAQ-ShPref", "riseNewMsgInOpponentsList");

        ArrayList<Opponent> opponents = PreferencesStore.loadOpponents(context, myId);

        // As in riseNewMatchInOpponentsList, the last matching index wins, and an unknown id saves
        // nothing.
        int position = -1;
        for (int i=0; i<opponents.size(); i++) {
            if(opponents.get(i).getId().equals(opponentId)){
                position = i;
            }
        }

        if(position>-1){
            Opponent tmpOpponent = opponents.get(position);
            opponents.remove(position);

            // The match marker leaves the read flag as it is; any other text marks the
            // conversation unread.
            if(!msg.equals("match6t4y8n4f9000")){
                tmpOpponent.setLatestMessageRead(false);
            }
            tmpOpponent.setLatestMessage(msg);
            tmpOpponent.setLatestMessageTime(date);
            opponents.add(0, tmpOpponent);
            PreferencesStore.saveOpponents(context, opponents, myId);
        }
    }

    /**
     * Sets the read flag (stored under "all") for that opponent and saves the whole list without
     * reordering; the last matching index wins, and an unknown id saves nothing.
     */
    public static void markOpponentAll(Context context, String opponentId, String myId){
        ArrayList<Opponent> opponents = PreferencesStore.loadOpponents(context, myId);
        int position = -1;
        for (int i=0; i<opponents.size(); i++) {
            if(opponents.get(i).getId().equals(opponentId)){
                position = i;
            }
        }
        if(position>-1){
            opponents.get(position).setLatestMessageRead(true);
            PreferencesStore.saveOpponents(context, opponents, myId);
        }
    }

    /**
     * Scans the stored keys directly rather than calling loadOpponents, and returns the first
     * index whose id equals fbid. Only id, name, age, photo and the match flag are set on the
     * result; null means the opponent is not stored.
     */
    public static Opponent findOpponent(Context context, String myId, String fbid){
        DebugLog.log("ZAQ-ShPref", "returnOpponentIfExist");

        SharedPreferences accessPreferences = context.getSharedPreferences("opponents_" + myId, Context.MODE_PRIVATE);
        int count = accessPreferences.getInt("count", 0);
        for(int i=0; i<count; i++){
            if(fbid.equals(accessPreferences.getString("fbid_" + i, ""))){
                Opponent opponent = new Opponent();
                opponent.setId(accessPreferences.getString("fbid_" + i, ""));
                opponent.setFirstName(accessPreferences.getString("fname" + i, ""));
                opponent.setAge(accessPreferences.getString("age" + i, ""));
                opponent.setPhotoUrl(accessPreferences.getString("img" + i, ""));
                opponent.setMatch(accessPreferences.getBoolean("notif" + i, false));
                DebugLog.log("ZAQ-ShPref", "Person exist in ShPref and returned");
                return opponent;
            }
        }
        return null;
    }

    /**
     * Changes text and date in place at every index whose id matches, without moving the entry or
     * touching its read flag; commit() writes synchronously once per match, and a null opponentId
     * matches nothing.
     */
    public static void updateLatestMsgAndDate(Context context, String myId, String opponentId, String msg, String dt){
        DebugLog.log("ZAQ-ShPref", "updateLatestMsgAndDate       msg: " + msg);
        SharedPreferences accessPreferences = context.getSharedPreferences("opponents_" + myId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accessPreferences.edit();
        int count = accessPreferences.getInt("count", 0);
        for(int i=0; i<count; i++){
            if(opponentId!=null && opponentId.equals(accessPreferences.getString("fbid_" + i, ""))){
                editor.putString("l_msg" + i, msg);
                editor.putString("l_msg_d" + i, dt);
                editor.commit();
            }
        }
    }

    /**
     * This copy lives in "indelible017" with an "active" flag, apart from saveLocation's copy in
     * "person016", so clearPrefs does not remove it.
     */
    public static void saveActiveLocation(Context context, double lat, double lng, String address){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("active", true);
        editor.putString("lat", String.valueOf(lat));
        editor.putString("lng", String.valueOf(lng));
        editor.putString("address", address);
        editor.apply();
    }

    /**
     * Overwrites the given person's coordinates and address only while "active" is true; otherwise
     * returns null and leaves the person unchanged. saveActiveLocation writes the coordinates
     * together with the flag, so they are present whenever it is true.
     */
    public static Person restoreActiveLocation(Context context, Person person){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        boolean active = sharedPreferences.getBoolean("active", false);
        if(active && person!=null){
            person.setLongitude(Double.valueOf(sharedPreferences.getString("lng", "")));
            person.setLatitude(Double.valueOf(sharedPreferences.getString("lat", "")));
            person.setAddress(sharedPreferences.getString("address", ""));
            return person;
        } else {
            return null;
        }
    }

    /**
     * Only the flag is reset; the stored coordinates remain, but restoreActiveLocation ignores
     * them.
     */
    public static void clearActiveLocation(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("active", false);
        editor.apply();
    }

    /**
     * Both go to "person016" through separate editors, with notification settings written first.
     */
    public static void saveAllSettings(Context context, Person person) {
        saveNotificationSettings(context, person);
        savePersonSettings(context, person);
    }

    /**
     * "radius" written here is also read back by loadNotificationSettings.
     */
    public static void savePersonSettings(Context context, Person person) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("available", person.isAvailable());
        editor.putBoolean("searching_male", person.isSearchingMale());
        editor.putBoolean("searching_female", person.isSearchingFemale());
        editor.putBoolean("anonymous", person.isAnonymous());
        editor.putInt("radius", person.getRadius());
        editor.putInt("min_age", person.getMinAge());
        editor.putInt("max_age", person.getMaxAge());
        editor.apply();
    }

    /**
     * Defaults when nothing is saved: all four flags true, radius 50 and ages 18 to 60.
     */
    public static Person loadPersonSettings(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        boolean available = sharedPreferences.getBoolean("available", true);
        boolean searching_male = sharedPreferences.getBoolean("searching_male", true);
        boolean searching_female = sharedPreferences.getBoolean("searching_female", true);
        boolean anonymous = sharedPreferences.getBoolean("anonymous", true);
        int radius = sharedPreferences.getInt("radius", 50);
        int min_age = sharedPreferences.getInt("min_age", 18);
        int max_age = sharedPreferences.getInt("max_age", 60);

        return new Person(available, searching_male, searching_female, anonymous, radius, min_age, max_age);
    }

    /**
     * Also stores the person's key under "key", the value loadCredentials and getLocation read
     * back.
     */
    public static void saveNotificationSettings(Context context, Person person) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("key", person.getKey());
        editor.putBoolean("notify_match", person.isNotifyMatch());
        editor.putBoolean("notify_message", person.isNotifyMessage());
        editor.putBoolean("notify_msg_all", person.isNotifyMsgAll());
        editor.putBoolean("notify_like", person.isNotifyLike());
        editor.putBoolean("notify_alert", person.isNotifyAlert());
        editor.putInt("km_miles", person.getDistanceUnit());
        editor.apply();
    }

    /**
     * Every notification flag defaults to true, and both "km_miles" and "radius" default to 50;
     * the constructor call passes no radius, so setRadius adds it afterwards.
     */
    public static Person loadNotificationSettings(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        boolean notify_match = sharedPreferences.getBoolean("notify_match", true);
        boolean notify_message = sharedPreferences.getBoolean("notify_message", true);
        boolean notify_msg_all = sharedPreferences.getBoolean("notify_msg_all", true);
        boolean notify_like = sharedPreferences.getBoolean("notify_like", true);
        boolean notify_alert = sharedPreferences.getBoolean("notify_alert", true);
        int km_miles = sharedPreferences.getInt("km_miles", 50);
        int radius = sharedPreferences.getInt("radius", 50);

        Person person = new Person(notify_match, notify_message, notify_msg_all, notify_like, notify_alert, km_miles);
        person.setRadius(radius);

        return person;
    }

    /**
     * One boolean per position in "first_rate017"; isFirstRate returns true for a position until
     * this writes false for it.
     */
    public static void setFirstRateDone(Context context, int position) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("first_rate017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("first" + position, false);
        editor.apply();
    }

    public static boolean isFirstRate(Context context, int position) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("first_rate017", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("first" + position, true);
    }

    public static void setQuizDone(Context context, boolean isQuizDone) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("quiz_done", isQuizDone);
        editor.apply();
    }

    public static boolean isQuizDone(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        // Defaults to false until setQuizDone(true) is called.
        return sharedPreferences.getBoolean("quiz_done", false);
    }

    /**
     * Flags share "indelible017" with keys such as "token" and "gifts_position"; getBoolean throws
     * ClassCastException if the key holds a non-boolean value.
     */
    public static void setFlag(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * After removal, getFlag returns false and checkAndSetFlag treats the key as new again.
     */
    public static void removeFlag(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static boolean getFlag(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    // Returns whether the key already existed; sets it when it did not
    public static boolean checkAndSetFlag(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        boolean exist = true;
        // contains() checks presence, not value, so a key stored as false still counts as
        // existing.
        if(!sharedPreferences.contains(key)){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, true);
            editor.apply();
            exist = false;
        }
        return exist;
    }

    public static void setGiftsPosition(Context context, int num){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("gifts_position", num);
        editor.apply();
    }

    public static int getGiftsPosition(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        int defaultPosition = 0;
        // Returns 0 when no position was saved.
        return sharedPreferences.getInt("gifts_position", defaultPosition);
    }

    public static void setOnlyMatches(Context context, boolean onlyMatches){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("setOnlyMatches", onlyMatches);
        editor.apply();
    }

    public static boolean isOnlyMatches(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("indelible017", Context.MODE_PRIVATE);
        // Defaults to false when never set.
        return sharedPreferences.getBoolean("setOnlyMatches", false);
    }

    /**
     * Photo keys, both counts and "about" share one editor and are written synchronously by
     * commit().
     */
    public static void savePhotosAndAbout(Context context, Person person){
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String[] photos = person.getPhotoUrls();
        String[] sm_photos = person.getSmallPhotoUrls();

        //photos
        int count=0;
        if(photos!=null){
            for(int i=0; i<photos.length; i++){
                // Only non-null URLs longer than 10 characters are written, and each counts toward
                // "photo_count".
                if(photos[i]!=null && photos[i].length()>10){
                    editor.putString("photo" + i, photos[i]);
                    count++;
                }
            }
        }
        editor.putInt("photo_count", count);

        //small photos
        count=0;
        if(sm_photos!=null){
            for(int i=0; i<sm_photos.length; i++){
                if(sm_photos[i]!=null && sm_photos[i].length()>10){
                    editor.putString("sm_photo" + i, sm_photos[i]);
                    count++;
                }
            }
        }
        editor.putInt("sm_photo_count", count);

        //about
        editor.putString("about", person.getAbout());

        editor.commit();
    }

    /**
     * Same photo writing as savePhotosAndAbout, leaving "about" unchanged.
     */
    public static void savePhotos(Context context, Person person){
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String[] photos = person.getPhotoUrls();
        String[] sm_photos = person.getSmallPhotoUrls();

        //photos
        int count=0;
        if(photos!=null){
            for(int i=0; i<photos.length; i++){
                if(photos[i]!=null && photos[i].length()>10){
                    editor.putString("photo" + i, photos[i]);
                    count++;
                }
            }
        }
        editor.putInt("photo_count", count);

        //small photos
        count=0;
        if(sm_photos!=null){
            for(int i=0; i<sm_photos.length; i++){
                if(sm_photos[i]!=null && sm_photos[i].length()>10){
                    editor.putString("sm_photo" + i, sm_photos[i]);
                    count++;
                }
            }
        }
        editor.putInt("sm_photo_count", count);

        editor.commit();
    }

    /**
     * Writes only "about", asynchronously through apply().
     */
    public static void saveAbout(Context context, Person person){
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("about", person.getAbout());

        editor.apply();
    }

    /**
     * Array sizes come from the stored counts, so with nothing saved both arrays are empty; a
     * missing key inside that range reads as "".
     */
    public static Person loadPersonPhotos(Context context){
        SharedPreferences accessPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);

        String[] photos = new String[accessPreferences.getInt("photo_count", 0)];
        String[] sm_photos = new String[accessPreferences.getInt("sm_photo_count", 0)];

        for (int i=0; i<photos.length; i++) {
            photos[i] = accessPreferences.getString("photo" + i, "");
        }

        for (int i=0; i<sm_photos.length; i++) {
            sm_photos[i] = accessPreferences.getString("sm_photo" + i, "");
        }

        String about = accessPreferences.getString("about", "");

        return new Person(photos, sm_photos, about);
    }

    /**
     * Slot 0 of the small photos, or "" if none was saved.
     */
    public static String getSmallPhoto(Context context){
        SharedPreferences accessPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        return accessPreferences.getString("sm_photo0", "");
    }

    /**
     * Overwrites slot 0 only; "sm_photo_count" is not changed.
     */
    public static void setSmallPhoto(Context context, String url){
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sm_photo0", url);
        editor.apply();
    }

    public static int getPhotoCount(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("person016", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("photo_count", 0);
    }

    /**
     * clear() and commit() wipe the previous opponent's photos synchronously before the new ones
     * are queued, so keys from a longer earlier set do not linger.
     */
    public static void saveTempPhotos(Context context, Opponent opponent){
        SharedPreferences sharedPreferences = context.getSharedPreferences("tempphotos016", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.clear();
        editor.commit();
        String[] photos = opponent.getPhotoUrls();

        int count=0;
        if(photos!=null){
            for(int i=0; i<photos.length; i++){
                if(photos[i]!=null && photos[i].length()>10){
                    editor.putString("photo" + i, photos[i]);
                    count++;
                }
            }
        }
        editor.putInt("photo_count", count);
        editor.apply();
    }

    /**
     * Returns a Person holding only the temporary photos; small photos and about are passed as
     * null.
     */
    public static Person loadTempPhotos(Context context){
        SharedPreferences accessPreferences = context.getSharedPreferences("tempphotos016", Context.MODE_PRIVATE);

        String[] photos = new String[accessPreferences.getInt("photo_count", 0)];

        for (int i=0; i<photos.length; i++) {
            photos[i] = accessPreferences.getString("photo" + i, "");
        }
        return new Person(photos, null, null);
    }

    /**
     * Reads from the temporary file, separate from getPhotoCount's profile count.
     */
    public static int getTempPhotoCount(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("tempphotos016", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("photo_count", 0);
    }
}
