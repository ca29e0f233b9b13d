/*
 * Builds and posts status-bar notifications for chat messages, plain messages, matches, likes and
 * one alert. Three constructors store their data and post a notification at once. The context-only
 * constructor just prepares the NotificationManager for the public show methods and
 * cancelNotifications. Each show method uses the default notification sound, auto-cancel on tap
 * and an icon, wraps a target activity Intent in a PendingIntent, and posts under one shared id,
 * so a new notification replaces the one already shown under that id.
 */
package android.support.v7;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.rallenix.local.R;
import com.rallenix.local.activities.ChatActivity;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.activities.dialogs.MatchDialog;
import com.rallenix.local.objects.Opponent;

public class NotificationHelper {

    /**
     * Source of resources, system services, and the Intents and PendingIntents.
     */
    private Context context;
    /**
     * Set only by the chat and message constructors; opponent must be non-null there because its
     * first name goes into the title.
     */
    private Opponent opponent;
    /**
     * showChatNotification may replace this with a short label before it is shown.
     */
    private String message;
    private boolean isMatch;
    /**
     * Never changes, so every notification goes out under id 1 and replaces the previous one
     * instead of stacking.
     */
    private int notificationId = 1;
    private NotificationManager notificationManager;
    /**
     * This field and the five after it are set only by the match constructor and copied into the
     * MatchDialog extras.
     */
    private String userId;
    private String userKey;
    private String opponentId;
    private String name;
    private String age;
    private String photo;

    /**
     * Leaves opponent, message and the match fields null, so only showLikeNotification,
     * showGcmAlertNotification and cancelNotifications make sense on this instance.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts the chat notification at once; message and opponent must be non-null because both are
     * dereferenced.
     */
    public NotificationHelper(Context context, Opponent opponent, String message, boolean isMatch) {
        this.context = context;
        this.opponent = opponent;
        this.message = message;
        this.isMatch = isMatch;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showChatNotification();
    }

    /**
     * Takes the same data as the chat constructor but posts the plain message notification, which
     * opens LogInActivity instead of the chat screen.
     */
    public NotificationHelper(Context context, Opponent opponent, String message, boolean isMatch, int type) {
        this.context = context;
        this.opponent = opponent;
        this.message = message;
        this.isMatch = isMatch;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showMessageNotification();
    }

    /**
     * Posts the match notification at once; the arguments are stored unchecked and passed on as
     * extras.
     */
    public NotificationHelper(Context context, String userId, String userKey, String opponentId, String photo, String name, String age) {
        this.context = context;
        this.userId = userId;
        this.userKey = userKey;
        this.opponentId = opponentId;
        this.name = name;
        this.photo = photo;
        this.age = age;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showMatchNotification();
    }

    /**
     * Shows the raw message as both ticker and body, with none of the marker handling done in
     * showChatNotification.
     */
    private void showMessageNotification() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentTitle("MeetAt - " + opponent.getFirstName())
                .setTicker(message)
                .setSmallIcon(R.drawable.ic_stat_message)
                .setContentText(message);
        Intent intent = new Intent(context, LogInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }


    private void showChatNotification() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int gift = 0;
        // Special message codes: a gift code followed by the gift id, or a generic message code
        if (message.length() > 18) {
            if (message.substring(0, 17).equals("q2w5e6t4y8n4f9000")) {
                // The rest after the prefix must parse as an int, or a NumberFormatException
                // leaves the constructor. For "…" plus "123", gift becomes 123 and the shown text
                // becomes "Gift!". A parsed 0 behaves like no gift below.
                gift = Integer.valueOf(message.substring(17));
                message = "Gift!";
            } else if (message.substring(0, 17).equals("q2w5e6t4y8n4f9001")) {
                message = "Message!";
            }
        }
        // The ticker uses a localized string plus the first name, so the message itself appears
        // only in the body text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentTitle("MeetAt - " + opponent.getFirstName())
                .setTicker(context.getResources().getString(R.string.notif_msg) + " " + opponent.getFirstName())
                .setSmallIcon(R.drawable.ic_stat_message)
                .setContentText(message);
        // The extras give ChatActivity the opponent's id, photo URL, name, age and match flag so
        // it can open that conversation.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("fb_id", opponent.getId());
        intent.putExtra("img", opponent.getPhotoUrl());
        intent.putExtra("name", opponent.getFirstName());
        intent.putExtra("age", opponent.getAge());
        intent.putExtra("match", isMatch);
        // Gift extras are added only for a nonzero parsed id.
        if (gift != 0) {
            intent.putExtra("show_new_gift", true);
            intent.putExtra("gift", gift);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_CANCEL_CURRENT, an earlier matching PendingIntent is
        // cancelled and rebuilt, so a tap carries the extras of the latest notification rather
        // than stale ones.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }


    private void showMatchNotification() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Name is concatenated unchecked, so a null name shows as "null" in both title and text.
        String text = context.getResources().getString(R.string.notif_match) + " " + name;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentTitle("MeetAt - " + name)
                .setTicker(text)
                .setSmallIcon(R.drawable.ic_stat_match)
                .setContentText(text);
        // Passes the stored match data through unchanged, keys spelled as shown, plus a "gcm"
        // extra that is always true on this path.
        Intent intent = new Intent(context, MatchDialog.class);
        intent.putExtra("fb_id", userId);
        intent.putExtra("key", userKey);
        intent.putExtra("fname", name);
        intent.putExtra("age", age);
        intent.putExtra("oponent_id", opponentId);
        intent.putExtra("photo", photo);
        intent.putExtra("gcm", true);
        // Unlike the chat and message paths, this path uses FLAG_ACTIVITY_NEW_TASK instead of
        // CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Needs only the context, so it works on an instance from the context-only constructor; the
     * localized like string serves as ticker and body, and a tap opens LogInActivity.
     */
    public void showLikeNotification() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentTitle("MeetAt")
                .setTicker(context.getResources().getString(R.string.notif_like))
                .setSmallIcon(R.drawable.ic_stat_like)
                .setContentText(context.getResources().getString(R.string.notif_like));
        Intent intent = new Intent(context, LogInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }


    /**
     * Same shape as showLikeNotification, like icon included, with R.string.set_gcm_alert as
     * ticker and body.
     */
    public void showGcmAlertNotification() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentTitle("MeetAt")
                .setTicker(context.getResources().getString(R.string.set_gcm_alert))
                .setSmallIcon(R.drawable.ic_stat_like)
                .setContentText(context.getResources().getString(R.string.set_gcm_alert));
        Intent intent = new Intent(context, LogInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Removes every notification this app has posted, not only the one under this helper's id.
     */
    public void cancelNotifications() {
        notificationManager.cancelAll();
    }

}
