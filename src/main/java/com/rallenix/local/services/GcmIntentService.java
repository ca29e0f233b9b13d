/*
 * Turns incoming push bundles into stored messages, in-app events, dialogs or system
 * notifications, picking a handler from the bundle's "title" value: "msg", "match", "like", "wake"
 * or "special". Before any handler runs, the user's notification settings and credentials are
 * loaded into currentPerson, which every handler reads. Handlers copy the pushed opponent id and
 * text into instance fields, and the server-lookup callbacks read those fields later, so the
 * fields must be set before a lookup starts. MyApplication visibility flags decide whether a
 * handler posts to EventBus, opens MatchDialog or shows a NotificationHelper notification.
 */
package com.rallenix.local.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.MessageReceivedEvent;
import android.support.v7.NotificationHelper;
import de.greenrobot.event.EventBus;

import com.google.android.gms.gcm.GcmListenerService;
import com.rallenix.local.activities.dialogs.MatchDialog;
import com.rallenix.local.fragments.MatchFragment;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.MyApplication;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Msg;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import java.util.ArrayList;

public class GcmIntentService extends GcmListenerService {

    /**
     * Static, so the throttle in notifyNewMessage holds across service instances in the same
     * process.
     */
    private static long lastNotifiedAt = 0;

    /**
     * Written by the handlers and read later by listener callbacks and the notify methods, so
     * these act as shared state between a handler and its async lookup.
     */
    private String opponentId, messageText, photoUrl, opponentName, opponentAge;

    private Person currentPerson;

    /**
     * Failure counters per lookup kind: slot 0 is shared by sendSpecialNotification and
     * sendPersonNotification, and slot 2 is used by fetchOpponent.
     */
    private int[] retryCounts = new int[3];

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // A null or empty bundle ends here, before settings are loaded and without calling
        // stopSelf.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Defaults of "" keep the equals checks below safe when a key is absent; an unmatched
        // title runs no handler and does not call stopSelf.
        String title = "";
        String dateTime = "";
        if (data.containsKey("title")) {
            title = data.getString("title", "");
            DebugLog.log("ZAQ-GcmIntentService", "Received: " + data.toString() + "   title: " + title + "   message: " + data.get("message"));
        }
        if (data.containsKey("datetime")) {
            dateTime = data.getString("datetime", "");
        }

        // loadCredentials fills the same Person object that loadNotificationSettings returned, so
        // the order of these two calls matters.
        currentPerson = PreferencesStore.loadNotificationSettings(getApplicationContext());
        PreferencesStore.loadCredentials(getApplicationContext(), currentPerson);

        DebugLog.log("ZAQ-GcmIntentService", "New push notification");
        if (title.equals("msg")) {
            DebugLog.log("ZAQ-GcmIntentService", "New msg");
            handleNewMessage((String) data.get("message"), dateTime);
            stopSelf();
        } else if (title.equals("match")) {
            DebugLog.log("ZAQ-GcmIntentService", "New match");
            // For match, like and wake pushes the whole message value is the opponent id.
            opponentId = (String) data.get("message");
            handleMatch();
            stopSelf();
        } else if (title.equals("like")) {
            DebugLog.log("ZAQ-GcmIntentService", "New like");
            opponentId = (String) data.get("message");
            notifyLike();
            stopSelf();
        } else if (title.equals("wake")) {
            DebugLog.log("ZAQ-GcmIntentService", "New wake-like");
            opponentId = (String) data.get("message");
            notifyWakeLike();
            stopSelf();
        } else if (title.equals("special")) {
            DebugLog.log("ZAQ-GcmIntentService", "New special");
            handleSpecialMessage((String) data.get("message"));
            stopSelf();
        }
    }

    private void handleSpecialMessage(String message) {
        // The payload is the opponent id, a "|", then three characters that are skipped, then the
        // text; for example "42|xyzHi" gives ind 2, opponentId "42" and messageText "Hi".
        int ind = message.indexOf("|");
        if (ind < 0) {
            DebugLog.log("ZAQ-GcmIntentService", "ERROR");
            return;
        }
        opponentId = message.substring(0, ind);
        messageText = message.substring(ind + 4);
        DebugLog.log("ZAQ-GcmIntentService", "on new special msg: " + opponentId + " / " + messageText);
        sendSpecialNotification();
    }

    private void sendSpecialNotification() {
        DebugLog.log("ZAQ-GcmIntentService", "Send notification!");
        // On error the lookup is repeated while canRetry allows it; once it gives up, the slot is
        // reset to 0 so a later push starts with a fresh count.
        ServerApi.PersonListener listener = new ServerApi.PersonListener() {
            @Override
            public void onLoaded(Opponent opponent) {
                new NotificationHelper(getApplicationContext(), opponent, messageText, false, 0);
            }
            @Override
            public void onError() {
                if (canRetry(0)) {
                    sendSpecialNotification();
                } else {
                    retryCounts[0] = 0;
                }
            }
        };
        // The callbacks read messageText from the field when they run, not from a captured copy.
        new ServerApi(getApplicationContext(), listener, currentPerson, opponentId).getPerson();
    }

    private void handleNewMessage(String message, String dateTime) {
        // Uses the same "id|" plus three skipped characters format as handleSpecialMessage.
        int ind = message.indexOf("|");
        if (ind < 0) {
            DebugLog.log("ZAQ-GcmIntentService", "ERROR");
        } else {
            opponentId = message.substring(0, ind);
            messageText = message.substring(ind + 4);
            DebugLog.log("ZAQ-GcmIntentService", "onNewMsgOrGift: " + opponentId + " / " + messageText);

            // The stale check comes before storing, so an older or repeated push is neither saved
            // nor shown.
            if (isOutdated(dateTime)) {
                return;
            }

            DebugLog.log("ZAQ-GcmIntentService", "saveAndRiseMsgAtShPref");
            // Saved before any notify decision, so messages whose notification is suppressed are
            // still stored.
            PreferencesStore.appendMessage(getApplicationContext(), currentPerson, opponentId, messageText, dateTime);

            // This marker text is what sendMatchNotice sends, so match notices are stored but
            // never surfaced.
            if (messageText.equals("match6t4y8n4f9000")) {
                DebugLog.log("ZAQ-GcmIntentService", "Match message. Do not notify");
                stopSelf();
            } else if (!currentPerson.isNotifyMessage() && !MyApplication.isChatActivityVisible()) {
                DebugLog.log("ZAQ-GcmIntentService", "Not sending notification cause user set not notify him about messages");
                stopSelf();
            } else if (MyApplication.isChatActivityVisible() || MyApplication.isMatchFragmentVisible() || MyApplication.isViewFragmentVisible()) {
                // While any of these flags is set, the message goes to EventBus instead of a system
                // notification.
                EventBus.getDefault().post(new MessageReceivedEvent(messageText, opponentId));
            } else {
                // Reached only when message notifications are enabled and none of the three
                // screens is visible.
                notifyNewMessage();
            }
        }
    }

    private void notifyNewMessage() {
        DebugLog.log("ZAQ-GcmIntentService", "notifyUserAboutNewMsgOrGift msg: " + messageText);
        // Allows at most one notification per 1000 ms: with lastNotifiedAt at 5000, a push at 5800
        // is dropped and one at 6001 proceeds. A dropped push leaves lastNotifiedAt unchanged.
        if (System.currentTimeMillis() > lastNotifiedAt + 1000) {
            lastNotifiedAt = System.currentTimeMillis();
            // Looks in the locally stored opponents of the current person first, to avoid a server
            // round trip.
            Opponent opponent = PreferencesStore.findOpponent(getApplicationContext(), currentPerson.getId(), opponentId);
            if (opponent != null) {
                // A cached opponent is notified if isNotifyMsgAll is true, or if the opponent is
                // premium and isNotifyMessage is true. An uncached opponent triggers a server
                // lookup only when isNotifyMsgAll is true.
                if (currentPerson.isNotifyMsgAll() || (opponent.isMatch() && currentPerson.isNotifyMessage())) {
                    new NotificationHelper(getApplicationContext(), opponent, messageText, opponent.isMatch());
                }
            } else if (currentPerson.isNotifyMsgAll()) {
                sendPersonNotification();
            }
        }
    }

    /**
     * Fetches the opponent from the server when no stored copy exists; shares retry slot 0 with
     * sendSpecialNotification.
     */
    private void sendPersonNotification() {
        DebugLog.log("ZAQ-GcmIntentService", "Send notification!    Person id: " + currentPerson.getId());
        ServerApi.PersonListener listener = new ServerApi.PersonListener() {
            @Override
            public void onLoaded(Opponent opponent) {
                // The fetched opponent's name is overwritten with the pushed id before
                // NotificationHelper receives it.
                opponent.setId(opponentId);
                // Always passes false as the last argument, whatever the fetched opponent holds.
                new NotificationHelper(getApplicationContext(), opponent, messageText, false);
            }
            @Override
            public void onError() {
                if (canRetry(0)) {
                    sendPersonNotification();
                } else {
                    retryCounts[0] = 0;
                }
            }
        };
        new ServerApi(getApplicationContext(), listener, currentPerson, opponentId).getPerson();
    }

    // Returns true when the incoming message is not newer than the last stored one
    private boolean isOutdated(String dateTime) {
        boolean result = false;
        // Only the newest stored message is compared; with none stored the result stays false, so
        // the first message from an opponent is always accepted.
        ArrayList<Msg> oldMessages = PreferencesStore.loadMessages(getApplicationContext(), currentPerson.getId(), opponentId, 30);
        if (oldMessages.size() > 0) {
            String lastMessageDateTime = oldMessages.get(oldMessages.size() - 1).getDateTime();
            DebugLog.log("ZAQ-GcmIntentService", "New message dateTime: " + dateTime);
            DebugLog.log("ZAQ-GcmIntentService", "Last message dateTime: " + lastMessageDateTime);
            // AppUtils.isNewMessage makes the time comparison; a message it does not judge newer
            // is treated as outdated.
            if (!AppUtils.isNewMessage(dateTime, lastMessageDateTime)) {
                result = true;
            }
        }
        return result;
    }

    private void handleMatch() {
        // Sets a static flag on MatchFragment, then sends the match notice and posts an event with
        // id "222", all before the settings check, so these run even when match notifications are
        // off.
        MatchFragment.needsRefresh = true;
        sendMatchNotice();
        EventBus.getDefault().post(new MessageReceivedEvent("", "222"));

        // Skips only when match notifications are off and neither fragment is visible; with a
        // fragment visible the lookup still runs so notifyMatch can open the dialog.
        if (!currentPerson.isNotifyMatch() && !MyApplication.isMatchFragmentVisible() && !MyApplication.isViewFragmentVisible()) {
            DebugLog.log("ZAQ-GcmIntentService", "Not sending notification cause user set not notify him about matches");
        } else {
            // Both branches end in notifyMatch once photoUrl, opponentName and opponentAge are
            // filled, either from the stored opponent or from the server.
            Opponent opponent = PreferencesStore.findOpponent(getApplicationContext(), currentPerson.getId(), opponentId);
            if (opponent != null) {
                photoUrl = opponent.getPhotoUrl();
                opponentName = opponent.getFirstName();
                opponentAge = opponent.getAge();
                PreferencesStore.riseNewMatchInOpponentsList(getApplicationContext(), opponent.getId(), currentPerson.getId());
                notifyMatch();
            } else {
                fetchOpponent();
            }
        }
    }

    private void fetchOpponent() {
        // Fills the same fields as the stored-opponent path, then calls notifyMatch; retries use
        // slot 2.
        ServerApi.PersonListener listener = new ServerApi.PersonListener() {
            @Override
            public void onLoaded(Opponent opponent) {
                photoUrl = opponent.getPhotoUrl();
                opponentName = opponent.getFirstName();
                opponentAge = opponent.getAge();
                notifyMatch();
            }
            @Override
            public void onError() {
                if (canRetry(2)) {
                    fetchOpponent();
                } else {
                    retryCounts[2] = 0;
                }
            }
        };
        new ServerApi(getApplicationContext(), listener, currentPerson, opponentId).getPerson();
    }

    private boolean canRetry(int slot) {
        // Pre-increments before comparing, so the slot goes 1, 2, 3 and allows two retries after
        // the first failure, three requests in all.
        return ++retryCounts[slot] < 3;
    }

    private void sendMatchNotice() {
        // Success needs no action; on failure the same marker message is queued through a
        // ServerApi built without a listener.
        ServerApi.ResultListener listener = new ServerApi.ResultListener() {
            @Override
            public void onSuccess() { }
            @Override
            public void onError() {
                new ServerApi(getApplicationContext(), currentPerson, opponentId, "match6t4y8n4f9000").queueMessage();
            }
        };
        // Sends the marker text that handleNewMessage recognises and stores without notifying.
        new ServerApi(this, currentPerson, opponentId, "match6t4y8n4f9000", listener).sendMessage();
    }

    private void notifyMatch() {
        // Either flag opens the dialog whatever isNotifyMatch is. isNotifyMatch only gates the
        // system notification.
        if (MyApplication.isMatchFragmentVisible() || MyApplication.isViewFragmentVisible()) {
            DebugLog.log("ZAQ-GcmIntentService", "startMatchDialog");
            startMatchDialog();
        } else {
            if (!currentPerson.isNotifyMatch()) {
                DebugLog.log("ZAQ-GcmIntentService", "Not sending notification cause user set not notify him about matches");
            } else {
                DebugLog.debug("ZAQ-GcmIntentService", "Send notification!");
                // Uses photoUrl, opponentName and opponentAge as set by handleMatch or
                // fetchOpponent.
                new NotificationHelper(getApplicationContext(), currentPerson.getId(), currentPerson.getKey(), opponentId, photoUrl, opponentName, opponentAge);
            }
        }
    }

    private void startMatchDialog() {
        AppUtils.playNotificationSound(getApplicationContext());
        Intent intent = new Intent(this, MatchDialog.class);
        intent.putExtra("fb_id", currentPerson.getId());
        intent.putExtra("key", currentPerson.getKey());
        intent.putExtra("fname", opponentName);
        intent.putExtra("age", opponentAge);
        intent.putExtra("oponent_id", opponentId);
        intent.putExtra("photo", photoUrl);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void notifyLike() {
        // A like notification needs both the like setting and none of the three screens being
        // visible.
        if (currentPerson.isNotifyLike()) {
            if (MyApplication.isMatchFragmentVisible() || MyApplication.isViewFragmentVisible() || MyApplication.isChatActivityVisible()) {
                DebugLog.log("ZAQ-GcmIntentService", "Not sending notification about like cause app is visible");
            } else {
                DebugLog.log("ZAQ-GcmIntentService", "Send notification about new like");
                new NotificationHelper(getApplicationContext()).showLikeNotification();
            }
        } else {
            DebugLog.log("ZAQ-GcmIntentService", "Not sending notification cause user set not notify him about like");
        }
    }

    private void notifyWakeLike() {
        // Unlike notifyLike, this does not check isNotifyLike.
        if (MyApplication.isMatchFragmentVisible() || MyApplication.isViewFragmentVisible() || MyApplication.isChatActivityVisible()) {
            DebugLog.log("ZAQ-GcmIntentService", "Not sending notification about wake-like cause app is visible");
        } else {
            DebugLog.log("ZAQ-GcmIntentService", "Send notification about new wake-like");
            new NotificationHelper(getApplicationContext()).showGcmAlertNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
