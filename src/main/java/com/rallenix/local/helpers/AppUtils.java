/*
 * Static helpers for an Android UI: a connectivity check, a notification sound, the mail tab icon,
 * dp-to-pixel conversion, age and message-time calculations, distance and score formatting, a
 * swipe tint, and lookups between drawable ids and fixed code strings. The class holds no fields,
 * so each method works only from its arguments, the clock and Android services. The date helpers
 * read strings by fixed character positions; isNewMessage and getTimeAgo expect the "yyyy-MM-dd
 * HH:mm:ss" layout that getCurrentUtcTimestamp produces, read as UTC. A NumberFormatException
 * while parsing becomes an empty string, a fallback value, "Err" or, in isNewMessage, true, rather
 * than reaching the caller.
 */
package com.rallenix.local.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.rallenix.local.R;
import com.rallenix.local.navigation.SlidingTabLayout;
import com.rallenix.local.objects.Opponent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network counts as offline.
     */
    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        ConnectivityManager connectivityManager
         = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        boolean isConnected =  activeNetworkInfo != null && activeNetworkInfo.isConnected();

        // The toast appears only when offline and showToast is set, so passing false gives a
        // silent check.
        if (!isConnected && showToast) {
            Toast.makeText(context, context.getString(R.string.internet_connection_problem), Toast.LENGTH_SHORT).show();
        }

        return isConnected;
    }

    public static void playNotificationSound(Context context) {
        // Any exception thrown while resolving or playing the default notification sound is caught
        // and printed, so the caller never sees a failure and simply gets no sound.
        try {
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone notificationRingtone = RingtoneManager.getRingtone(context, notificationUri);
            notificationRingtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets tab 1 to the active mail icon if any unseen opponent has a real message.
     * getLatestMessage() must be non-null for unseen opponents.
     */
    public static void updateMailTabIcon(ArrayList<Opponent> opponentArrayList) {

        // A null or empty list leaves this flag false, so tab 1 gets the inactive icon.
        boolean unseenRealMessages = false;
        if (opponentArrayList != null) {
            if (opponentArrayList.size() > 0) {
                for (Opponent opponent : opponentArrayList) {
                    if (!opponent.isLatestMessageRead()) {
                        String lastMessage = opponent.getLatestMessage();
                        // The length check comes first because substring(0, 17) needs at least 17
                        // characters; an unread message of 16 or fewer characters always counts as
                        // real.
                        if (lastMessage.length() > 16) {
                            String substringMessage = lastMessage.substring(0, 17);
                            // An unread message whose first 17 characters equal this fixed marker
                            // is ignored; any other sets the flag, and later opponents in the loop
                            // can never clear it again.
                            if (!substringMessage.equals("match6t4y8n4f9000")) {
                                unseenRealMessages = true;
                            }
                        } else {
                            unseenRealMessages = true;
                        }
                    }
                }
            }
        }

        if (unseenRealMessages) {
            SlidingTabLayout.setTabIcon(R.drawable.ic_action_mail_active, 1);
        } else {
            SlidingTabLayout.setTabIcon(R.drawable.ic_action_match_not, 1);
        }
    }

    public static int dpToPx(int dp, Context context) {
        if (context != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Multiplies by the display density and truncates toward zero: 3 dp at density 1.5 is
            // 4.5 and returns 4.
            return (int) (dp * displayMetrics.density);
        } else {
            // Without a context the dp value comes back unchanged, as if the density were 1.
            return dp;
        }
    }

    public static boolean isPartnerAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // The package manager returns a launch intent only when the package with this fixed name
        // is installed and has a launchable activity, so null means false.
        Intent checkAppIntent = packageManager.getLaunchIntentForPackage("com.itonline.anastasiadate");
        if (checkAppIntent == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only if some opponent has exactly this id and is matched. A null or empty list
     * gives false.
     */
    public static boolean hasMatchedOpponent(ArrayList<Opponent> opponentArrayList, String opponentId) {
        if (opponentArrayList != null) {
            if (opponentArrayList.size() > 0) {
                for (Opponent opponent : opponentArrayList) {
                    // Both conditions must hold on the same opponent; the first such opponent
                    // returns true at once and the rest are not checked.
                    if (opponent.getId().equals(opponentId) && opponent.isMatch()) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads a birthday with a two-digit month at 0-1, a two-digit day at 3-4 and the year from 6
     * to the end; the characters at 2 and 5 are not checked. Returns whole years of age as text,
     * or an empty string for null, one-character input or non-numeric fields. Only
     * NumberFormatException is caught, so the string must hold the full pattern.
     */
    public static String getAgeFromMdy(String birthday) {
        String ageString = "";
        if (birthday != null) {
            if (birthday.length() > 1) {
                Calendar calendarBirth = Calendar.getInstance();
                try {
                    // Calendar months count from 0, hence the minus one; month 12 becomes 11.
                    int month = Integer.valueOf(birthday.substring(0, 2)) - 1;
                    int day = Integer.valueOf(birthday.substring(3, 5));
                    int year = Integer.valueOf(birthday.substring(6));

                    calendarBirth.set(year, month, day);

                    long currentTimestamp = System.currentTimeMillis();
                    Calendar calendarNow = Calendar.getInstance();
                    calendarNow.setTimeInMillis(currentTimestamp);
                    // Starts from the year difference and subtracts one while this year's birthday
                    // is still ahead, that is an earlier current month, or the same month with an
                    // earlier day. Example: birth month index 6 day 15, today month index 6 day
                    // 14, year difference 30 gives 29.
                    int age = calendarNow.get(Calendar.YEAR) - calendarBirth.get(Calendar.YEAR);

                    if (calendarNow.get(Calendar.MONTH) < calendarBirth.get(Calendar.MONTH)) {
                        age--;
                    } else if (calendarNow.get(Calendar.MONTH) == calendarBirth.get(Calendar.MONTH)) {
                        if (calendarNow.get(Calendar.DAY_OF_MONTH) < calendarBirth.get(Calendar.DAY_OF_MONTH)) {
                            age--;
                        }
                    }

                    ageString = age + "";
                } catch (NumberFormatException e) {
                    ageString = "";
                }
            }
        }
        return ageString;
    }

    /**
     * Same age rule as getAgeFromMdy, but reads the year from 0-3, the month from 5-6 and the day
     * from index 8 to the end, so a "yyyy-MM-dd" string fits.
     */
    public static String getAgeFromYmd(String birthday) {
        String ageString = "";
        if (birthday != null) {
            if (birthday.length() > 1) {
                Calendar calendarBirth = Calendar.getInstance();
                try {
                    int year = Integer.valueOf(birthday.substring(0, 4));
                    int month = Integer.valueOf(birthday.substring(5, 7)) - 1;
                    int day = Integer.valueOf(birthday.substring(8));

                    // set leaves the current time-of-day fields in place; only year, month and day
                    // of month feed the comparison below.
                    calendarBirth.set(year, month, day);

                    long currentTimestamp = System.currentTimeMillis();
                    Calendar calendarNow = Calendar.getInstance();
                    calendarNow.setTimeInMillis(currentTimestamp);
                    int age = calendarNow.get(Calendar.YEAR) - calendarBirth.get(Calendar.YEAR);

                    if (calendarNow.get(Calendar.MONTH) < calendarBirth.get(Calendar.MONTH)) {
                        age--;
                    } else if (calendarNow.get(Calendar.MONTH) == calendarBirth.get(Calendar.MONTH)) {
                        if (calendarNow.get(Calendar.DAY_OF_MONTH) < calendarBirth.get(Calendar.DAY_OF_MONTH)) {
                            age--;
                        }
                    }

                    ageString = age + "";
                } catch (NumberFormatException e) {
                    ageString = "";
                }
            }
        }
        return ageString;
    }

    /**
     * Returns false only when both strings parse and the old timestamp is at or after the new one,
     * so equal times count as already received. A null input, one of 10 or fewer characters, or a
     * non-numeric field returns true and treats the message as new.
     */
    public static boolean isNewMessage(String dateTimeNew, String dateTimeOld) {
        if (dateTimeNew != null) {
            if (dateTimeNew.length() > 10) {
                if (dateTimeOld != null) {
                    if (dateTimeOld.length() > 10) {
                        try {

                            // Both calendars use UTC, so the same strings compare the same
                            // whatever the device time zone is.
                            Calendar calendarNew = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                            // Fields are read by position: year 0-3, month 5-6, day 8-9, hour
                            // 11-12, minute 14-15, second 17-18, so each string must be at least
                            // 19 characters long.
                            int yearNew = Integer.valueOf(dateTimeNew.substring(0, 4));
                            int monthNew = Integer.valueOf(dateTimeNew.substring(5, 7)) - 1;
                            int dayNew = Integer.valueOf(dateTimeNew.substring(8, 10));
                            int hourNew = Integer.valueOf(dateTimeNew.substring(11, 13));
                            int minuteNew = Integer.valueOf(dateTimeNew.substring(14, 16));
                            int secondNew = Integer.valueOf(dateTimeNew.substring(17, 19));

                            calendarNew.set(yearNew, monthNew, dayNew, hourNew, minuteNew, secondNew);

                            Calendar calendarOld = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                            int yearOld = Integer.valueOf(dateTimeOld.substring(0, 4));
                            int monthOld = Integer.valueOf(dateTimeOld.substring(5, 7)) - 1;
                            int dayOld = Integer.valueOf(dateTimeOld.substring(8, 10));
                            int hourOld = Integer.valueOf(dateTimeOld.substring(11, 13));
                            int minuteOld = Integer.valueOf(dateTimeOld.substring(14, 16));
                            int secondOld = Integer.valueOf(dateTimeOld.substring(17, 19));

                            calendarOld.set(yearOld, monthOld, dayOld, hourOld, minuteOld, secondOld);

                            DebugLog.log("ZAQ-Helper", "New message dateTime: " + dateTimeNew
                                    + " calendarNew.getTimeInMillis(): "
                                    + calendarNew.getTimeInMillis());
                            DebugLog.log("ZAQ-Helper", "Last message dateTime: " + dateTimeOld
                                    + " calendarOld.getTimeInMillis(): "
                                    + calendarOld.getTimeInMillis());

                            // Example: an old time ending "10:00:05" against a new one ending
                            // "10:00:04" on the same day gives false; a new one a second after the
                            // old gives true.
                            if (calendarOld.getTimeInMillis() >= calendarNew.getTimeInMillis()) {
                                DebugLog.log("ZAQ-Helper", "Message already received!");
                                return false;
                            } else {
                                DebugLog.log("ZAQ-Helper", "It is a new message");
                                return true;
                            }
                        } catch (NumberFormatException e) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * Turns a past UTC timestamp in the same positional layout into a short age label. Null is
     * returned as null, a string of one character or none comes back unchanged, and a non-numeric
     * field gives "Err".
     */
    public static String getTimeAgo(String dateTime) {
        String timeAgo = dateTime;
        if (dateTime != null) {
            int length = dateTime.length();
            try {
                if (length > 1) {

                    Calendar calendarPast = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                    int year = Integer.valueOf(dateTime.substring(0, 4));
                    int month = Integer.valueOf(dateTime.substring(5, 7)) - 1;
                    int day = Integer.valueOf(dateTime.substring(8, 10));
                    int hour = Integer.valueOf(dateTime.substring(11, 13));
                    int minute = Integer.valueOf(dateTime.substring(14, 16));
                    int second = Integer.valueOf(dateTime.substring(17, 19));

                    calendarPast.set(year, month, day, hour, minute, second);
                    long timePast = calendarPast.getTimeInMillis();

                    long timeNow = System.currentTimeMillis();

                    long timePassed = timeNow - timePast;

                    // Each unit is a separate truncating division: 90 minutes passed gives minutes
                    // 90, hours 1 and days 0, which returns "1h".
                    long minutes = timePassed / 60000;
                    long hours = timePassed / 3600000;
                    long days = timePassed / 86400000;

                    // Checked from the largest unit down: past 6 whole days the label is capped at
                    // "1w", so 6 days 23 hours is "6d" and 7 days is "1w". Up to 5 minutes, and
                    // any future time with its negative difference, gives "Now".
                    if (days > 6) {
                        return "1w";
                    } else if (days > 0) {
                        return days + "d";
                    } else if (hours > 0) {
                        return hours + "h";
                    } else if (minutes > 5) {
                        return minutes + "m";
                    } else {
                        return "Now";
                    }

                }
            } catch (NumberFormatException e) {
                timeAgo = "Err";
            }
        }
        return timeAgo;
    }

    /**
     * Formats a distance string for display; units 0 means kilometres and any other value means
     * miles. The limit check uses the raw value in the input unit, so anything above
     * maximumDistance returns "x" before any conversion.
     */
    public static String formatDistance(String distanceStr, int units, int maximumDistance) {

        String measuredUnit = "km";

        if (units == 0) {
            measuredUnit = "km";
        } else {
            measuredUnit = "mi";
        }

        double userDistance;

        // An unparsable distance is logged to Crashlytics with its source text and then shown as
        // if it were 10.
        try {
            userDistance = Double.valueOf(distanceStr);
        } catch (NumberFormatException e) {
            Crashlytics.getInstance().core.log("source = " + distanceStr);
            Crashlytics.getInstance().core.logException(e);
            userDistance = 10;
        }

        if (userDistance > maximumDistance) {
            return "x";
        }
        String formattedDistance;
        // Below 1 the value is shown in the small unit as a whole number: 0.25 km gives "250m" and
        // 0.1 mi gives 528 ft, "528ft". From 1 to 10 one decimal is kept (3.46 gives "3.5km"), and
        // above 10 the value is a whole number.
        if (userDistance < 1) {
            //Round to a whole number
            if (units == 0) {
                measuredUnit = "m";
                userDistance = userDistance * 1000;
            } else {
                measuredUnit = "ft";
                userDistance = userDistance * 5280;
            }
            DecimalFormat decimalFormat = new DecimalFormat("##");
            formattedDistance = decimalFormat.format(userDistance);
        } else if (userDistance > 10) {
            //Round to a whole number
            DecimalFormat decimalFormat = new DecimalFormat("##");
            formattedDistance = decimalFormat.format(userDistance);
        } else {
            //Round to 1 decimal
            DecimalFormat decimalFormat = new DecimalFormat("##.#");
            formattedDistance = decimalFormat.format(userDistance);
        }

        // Feet above 1000 switch back to miles with one decimal, so sub-mile distances from about
        // 0.19 mi read in miles: 0.5 mi is 2640 ft and returns "0.5mi".
        if (measuredUnit.equals("ft")) {
            if (userDistance > 1000) {
                measuredUnit = "mi";
                DecimalFormat decimalFormat = new DecimalFormat("##.#");
                formattedDistance = decimalFormat.format(userDistance / 5280);
            }
        }

        return formattedDistance + measuredUnit;
    }

    /**
     * Parses an integer score, caps it at 16 and shows it as a share of 16 rounded to a whole
     * percent: 8 gives "50%", 5 gives 31.25 and "31%", and 20 is capped to "100%". Zero gives
     * "0%"; a negative or non-numeric score gives an empty string.
     */
    public static String formatScorePercent(String scoreString) {
        String percentString = "";
        try {
            double score = Integer.valueOf(scoreString);
            if (score > 16) {
                score = 16;
            }
            if (score > 0) {
                DecimalFormat decimalFormat = new DecimalFormat("##");
                percentString = decimalFormat.format(score * 100 / 16) + "%";
            } else if (score == 0) {
                percentString = "0%";
            }
        } catch (NumberFormatException e) {
            //Do nothing
        }

        return percentString;
    }

    /**
     * Returns the current time as "yyyy-MM-dd HH:mm:ss" in UTC, the layout that isNewMessage and
     * getTimeAgo read by position; "LL" is the stand-alone month and prints the same two digits as
     * "MM".
     */
    public static String getCurrentUtcTimestamp(Context context) {
        Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-LL-dd HH:mm:ss", Locale.getDefault());
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        DebugLog.log("ZAQ-Helper", "sDateFormat.format(currentTime.getTime()): " + sDateFormat.format(currentTime.getTime()));
        return sDateFormat.format(currentTime.getTime());
    }

    /**
     * Returns a new array with every element of first followed by every element of second; both
     * arrays must be non-null, and either may be empty.
     */
    public static Opponent[] concatOpponents(Opponent[] first, Opponent[] second) {
        Opponent[] result = new Opponent[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Steps through carousel positions 0-3: any value below 3 advances by one, and 3 or more wraps
     * to 0.
     */
    public static int nextCarouselIndex(int currentIndex) {
        if (currentIndex < 3) {
            return currentIndex + 1;
        } else {
            return 0;
        }
    }

    /**
     * Inverse of nextCarouselIndex on 0-3: 0 wraps to 3 and any other value steps back by one.
     */
    public static int previousCarouselIndex(int currentIndex) {
        if (currentIndex == 0) {
            return 3;
        } else {
            return currentIndex - 1;
        }
    }

    /**
     * Horizontal drags within ±100 px get no tint. Beyond that, alpha grows by 0.4 per pixel, red
     * to the left and green to the right. Example: 300 gives green at alpha 80. From ±740 alpha
     * reaches 256 and the existing filter is left unchanged. The vertical drag is not used.
     */
    public static void tintImageByDrag(int dragX, int dragY, ImageView backgroundImageView) {
        int alpha;
        int red = 0;
        int green = 0;
        if (dragX < -100) {
            // Integer arithmetic truncates: a drag of -350 gives 250 * 4 / 10 = 100, a red tint at
            // alpha 100, while -102 gives alpha 0.
            alpha = ((-dragX) - 100) * 4 / 10;
            red = 255;
        } else if (dragX > 100) {
            alpha = (dragX - 100) * 4 / 10;
            green = 255;
        } else {
            // Inside the band a fully transparent filter is still applied, so a drag back to the
            // middle replaces any tint left from an earlier drag.
            alpha = 0;
        }

        if (alpha < 256) {
            int filterColor = Color.argb(alpha, red, green, 0);
            if (alpha == 0) {
                backgroundImageView.setColorFilter(filterColor, PorterDuff.Mode.OVERLAY);
            } else {
                backgroundImageView.setColorFilter(filterColor, PorterDuff.Mode.OVERLAY);
            }
        }

    }


    /**
     * Returns the large gift drawable for an id; each id and the same id times ten give the same
     * drawable, e.g. 30 and 300 both give g_rose_big. Any id not listed, including 10, gives
     * g_ice_big.
     */
    public static int getLargeIconRes(int iconId) {
        int icon = R.drawable.g_ice_big;
        switch (iconId) {
            case 20:
            case 200:
                icon = R.drawable.g_lolii_big;
                break;
            case 30:
            case 300:
                icon = R.drawable.g_rose_big;
                break;
            case 40:
            case 400:
                icon = R.drawable.g_potion_big;
                break;
            case 50:
            case 500:
                icon = R.drawable.g_guitar_big;
                break;
            case 60:
            case 600:
                icon = R.drawable.g_lock_big;
                break;
            case 70:
            case 700:
                icon = R.drawable.g_ted_big;
                break;
            case 80:
            case 800:
                icon = R.drawable.g_wine_big;
                break;
            case 90:
            case 900:
                icon = R.drawable.g_ring_big;
                break;
        }
        return icon;
    }

    public static int getDefaultIconRes(int questionId) {
        return R.drawable.g_red;
    }

    /**
     * Small-icon counterpart of getLargeIconRes that accepts only the two-digit ids; 300 here
     * falls through to the default g_ice.
     */
    public static int getIconRes(int iconId) {
        int icon = R.drawable.g_ice;
        switch (iconId) {
            case 20:
                icon = R.drawable.g_lolii;
                break;
            case 30:
                icon = R.drawable.g_rose;
                break;
            case 40:
                icon = R.drawable.g_potion;
                break;
            case 50:
                icon = R.drawable.g_guitar;
                break;
            case 60:
                icon = R.drawable.g_lock;
                break;
            case 70:
                icon = R.drawable.g_ted;
                break;
            case 80:
                icon = R.drawable.g_wine;
                break;
            case 90:
                icon = R.drawable.g_ring;
                break;
        }
        return icon;
    }

    /**
     * Maps a gift drawable, small or large, to its fixed code string; each small and large pair
     * shares one code, and any other resource id gives an empty string.
     */
    public static String getGiftIconCode(int iconId) {
        String code = "";
        switch (iconId) {
            case R.drawable.g_guitar:
            case R.drawable.g_guitar_big:
                code = "q2w5e6t4y8n4f900050";
                break;
            case R.drawable.g_ice:
            case R.drawable.g_ice_big:
                code = "q2w5e6t4y8n4f900010";
                break;
            case R.drawable.g_lock:
            case R.drawable.g_lock_big:
                code = "q2w5e6t4y8n4f900060";
                break;
            case R.drawable.g_lolii:
            case R.drawable.g_lolii_big:
                code = "q2w5e6t4y8n4f900020";
                break;
            case R.drawable.g_potion:
            case R.drawable.g_potion_big:
                code = "q2w5e6t4y8n4f900040";
                break;
            case R.drawable.g_ring:
            case R.drawable.g_ring_big:
                code = "q2w5e6t4y8n4f900090";
                break;
            case R.drawable.g_rose:
            case R.drawable.g_rose_big:
                code = "q2w5e6t4y8n4f900030";
                break;
            case R.drawable.g_ted:
            case R.drawable.g_ted_big:
                code = "q2w5e6t4y8n4f900070";
                break;
            case R.drawable.g_wine:
            case R.drawable.g_wine_big:
                code = "q2w5e6t4y8n4f900080";
                break;
        }
        return code;
    }

    /**
     * Appends questionId in decimal to a fixed prefix.
     */
    public static String getGeneralQuestionCode(int questionId) {
        return "q2w5e6t4y8n4f9001g" + questionId;
    }

    /**
     * Works like getGeneralQuestionCode with a different fixed prefix; id 7 yields that prefix
     * followed by "7".
     */
    public static String getMutualQuestionCode(int questionId) {
        return "q2w5e6t4y8n4f9001m" + questionId;
    }

    /**
     * Maps each of the four colour drawables to its fixed code; any other id gives an empty
     * string.
     */
    public static String getColorCode(int colorResId) {
        String code = "";
        switch (colorResId) {
            case R.drawable.g_blue:
                code = "q2w5e6t4y8n4f9001g4";
                break;
            case R.drawable.g_green:
                code = "q2w5e6t4y8n4f9001g1";
                break;
            case R.drawable.g_red:
                code = "q2w5e6t4y8n4f9001g2";
                break;
            case R.drawable.g_yellow:
                code = "q2w5e6t4y8n4f9001g3";
                break;
        }
        return code;
    }

    /**
     * Maps nine message-type drawables to fixed codes; any unlisted id gives an empty string.
     */
    public static String getMessageTypeCode(int iconId) {
        String code = "";
        switch (iconId) {
            case R.drawable.m_alchol:
                code = "q2w5e6t4y8n4f9001m13";
                break;
            case R.drawable.m_camping:
                code = "q2w5e6t4y8n4f9001m11";
                break;
            case R.drawable.m_cuddle:
                code = "q2w5e6t4y8n4f9001m12";
                break;
            case R.drawable.m_married:
                code = "q2w5e6t4y8n4f9001m8";
                break;
            case R.drawable.m_night:
                code = "q2w5e6t4y8n4f9001m9";
                break;
            case R.drawable.m_sport:
                code = "q2w5e6t4y8n4f9001m6";
                break;
            case R.drawable.m_success:
                code = "q2w5e6t4y8n4f9001m5";
                break;
            case R.drawable.m_tattoo:
                code = "q2w5e6t4y8n4f9001m2";
                break;
            case R.drawable.m_vegan:
                code = "q2w5e6t4y8n4f9001m14";
                break;
        }
        return code;
    }

    /**
     * The first character of the code picks the source and the rest is read as a number, so the
     * code must be non-empty. A leading 'g' selects one of four general-question strings; a number
     * outside 1-4 leaves an empty string, and a non-numeric rest falls back to general question 1.
     */
    public static String getQuestionText(String questionCode, Context context) {
        String questionText = "";
        if (questionCode.charAt(0) == 'g') {
            try {
                int questionNumber = Integer.valueOf(questionCode.substring(1));
                switch (questionNumber) {
                    case 1:
                        questionText = context.getResources().getString(R.string.dialog_general_q1);
                        break;
                    case 2:
                        questionText = context.getResources().getString(R.string.dialog_general_q2);
                        break;
                    case 3:
                        questionText = context.getResources().getString(R.string.dialog_general_q3);
                        break;
                    case 4:
                        questionText = context.getResources().getString(R.string.dialog_general_q4);
                        break;
                }
            } catch (NumberFormatException e) {
                questionText = context.getResources().getString(R.string.dialog_general_q1);
            }
        } else {
            // Any other first character indexes the mutual-questions array directly, counting from
            // 0, so "m5" gives the sixth entry; a non-numeric rest also falls back to general
            // question 1.
            String[] mutualQuestions = context.getResources().getStringArray(R.array.mutual_questions);
            try {
                int questionNumber = Integer.valueOf(questionCode.substring(1));
                questionText = mutualQuestions[questionNumber];
            } catch (NumberFormatException e) {
                questionText = context.getResources().getString(R.string.dialog_general_q1);
            }
        }
        return questionText;
    }

}
