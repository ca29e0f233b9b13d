/*
 * Renders a chat conversation in a RecyclerView. Each message gets one of several layouts, chosen
 * from its sender and a fixed 17-character prefix in its text, and day header rows are inserted
 * between messages. The header pass, insertDateHeaders, walks the list in order and relies on
 * shared state, lastDayOfYear and todayShown, that getDateLabel reads and updates, so setMessages
 * and prependMessages reset that state before each pass. Views are bound by checking which child
 * views a layout contains, so one holder type serves every layout. Tapping a gift opens the gift
 * animation.
 */
package com.rallenix.local.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import com.squareup.picasso.Picasso;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenix.local.R;
import com.rallenix.local.activities.ChatActivity;
import com.rallenix.local.activities.dialogs.GiftAnimation;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.objects.Msg;
import com.rallenix.local.objects.Person;
import com.rallenix.local.views.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * These pixel paddings are computed from dp in inflateViewHolder and used by bindViewHolder.
     * This works because RecyclerView creates a holder before it binds one.
     */
    private int bottomPadding;
    private int topPadding;
    private int sidePadding;
    /**
     * Day of year of the last header produced by getDateLabel; 0 means none yet. Only the day of
     * year is compared, not the year.
     */
    private int lastDayOfYear;

    private ArrayList<Msg> messages;
    private String myUserId;
    private String partnerPhotoUrl;
    private Context context;

    private Person currentUser;

    /**
     * Set once a "Today" label has been produced, so a pass makes at most one "Today" header.
     */
    public boolean todayShown;

    public ChatAdapter(ArrayList<Msg> messages, String myUserId, String partnerPhotoUrl, Context context) {
        // The headers are inserted into the passed list itself, and the adapter then keeps that
        // list.
        this.messages = insertDateHeaders(messages);
        this.myUserId = myUserId;
        this.partnerPhotoUrl = partnerPhotoUrl;
        this.context = context;
        currentUser = new Person();
        // Only the search gender is used here, to pick the placeholder photo in bindViewHolder.
        PreferencesStore.loadSearchSettings(context, currentUser);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ChatViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // default R.layout.chat_empty
        final int layout = layoutForType(viewType);
        // Recomputed on each inflation; the values do not depend on the view type.
        bottomPadding = AppUtils.dpToPx(10, context);
        topPadding = AppUtils.dpToPx(5, context);
        sidePadding = AppUtils.dpToPx(16, context);

        final View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        final ChatViewHolder holder = new ChatViewHolder(v);
        // Only gift layouts, types 2 and 3, get a click listener. The holder is set as the tag so
        // onClick can find its position.
        if (messages != null && messages.size() > 0 && (viewType == 3 || viewType == 2)) {
            holder.giftView.setOnClickListener(this);
            holder.giftView.setTag(holder);
        }
        return holder;
    }

    /**
     * Maps the view types from getItemViewType to layouts. Type 6 and any unlisted type fall back
     * to the empty layout.
     */
    private int layoutForType(int viewType) {
        int layout = R.layout.chat_empty;
        switch (viewType) {
            case 0: layout = R.layout.chat_message_s; break;
            case 1: layout = R.layout.chat_message_r; break;
            case 2: layout = R.layout.chat_gift_s; break;
            case 3: layout = R.layout.chat_gift_r; break;
            case 4: layout = R.layout.chat_question_s; break;
            case 5: layout = R.layout.chat_question_r; break;
            case 7: layout = R.layout.chat_warning; break;
        }
        return layout;
    }

    public void bindViewHolder(ChatViewHolder holder, int position) {
        // Positions past the end of the list are left unbound.
        if (position < messages.size()) {
            // Timestamp - common for every message
            if (holder.timeView != null)
                holder.timeView.setText(formatTimestamp(messages.get(position).getDateTime()));

            // Gift image
            if (holder.giftView != null) {
                // Gift text is the 17-character marker followed by the gift number, so
                // substring(17) is parsed as an int; the marker followed by "12" shows gift 12.
                final int giftNum = Integer.valueOf(messages.get(position).getText().substring(17));
                holder.giftView.setImageResource(AppUtils.getIconRes(giftNum));
            }

            // Photos
            int placeholder;
            // The placeholder follows the gender the user searches for, since the photo shown is
            // the partner's.
            if (currentUser.isSearchingMale())
                placeholder = R.drawable.man_grid;
            else
                placeholder = R.drawable.women_grid;
            if (holder.photoView != null) {
                // A URL of 10 characters or fewer counts as no photo, and only the placeholder is
                // loaded. Either image is cropped to a square three times the 16 dp side padding,
                // so 48 dp.
                if (partnerPhotoUrl != null && partnerPhotoUrl.length() > 10)
                    Picasso.with(context)
                            .load(partnerPhotoUrl)
                            .centerCrop()
                            .placeholder(placeholder)
                            .resize(sidePadding * 3, sidePadding * 3)
                            .into(holder.photoView);
                else
                    Picasso.with(context)
                            .load(placeholder)
                            .centerCrop()
                            .resize(sidePadding * 3, sidePadding * 3)
                            .into(holder.photoView);
            }

            // Question
            if (holder.questionView != null) {
                // The question number is passed as the string after the marker, without parsing.
                String number = messages.get(position).getText().substring(17);
                holder.questionView.setText(AppUtils.getQuestionText(number, context));
                // Whether the holder has a photo view selects the left or right background, both
                // here and for plain text below.
                if (holder.photoView != null)
                    holder.questionView.setBackgroundResource(R.drawable.chat_mutual_l);
                else
                    holder.questionView.setBackgroundResource(R.drawable.chat_mutual_r);
            }

            // Text
            if (holder.textView != null) {
                holder.textView.setText(messages.get(position).getText());
                if (holder.photoView != null) {
                    holder.textView.setBackgroundResource(R.drawable.chat_left);
                    // Left bubbles get top padding and right bubbles get none; both keep the side
                    // and bottom padding.
                    holder.textView.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
                } else {
                    holder.textView.setBackgroundResource(R.drawable.chat_right);
                    holder.textView.setPadding(sidePadding, 0, sidePadding, bottomPadding);
                }
            }

            // Warning
            if (holder.warningView != null)
                holder.warningView.setText(messages.get(position).getText());

            // Status icon
            if (holder.statusView != null) {
                // The status drawable must be a LevelListDrawable: level 0 for a sent message, 1
                // otherwise.
                LevelListDrawable statusIcon = (LevelListDrawable) holder.statusView.getDrawable();
                if (messages.get(position).isSent())
                    statusIcon.setLevel(0);
                else
                    statusIcon.setLevel(1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only gift views carry this listener, so the tag is a ChatViewHolder and the branch below
        // handles the gift.
        ChatViewHolder holder = (ChatViewHolder) view.getTag();
        final int sPos = holder.getAdapterPosition();
        DebugLog.log("ZAQ-ChatAdapter", "Click on position: " + sPos);
        if (view.getId() == holder.giftView.getId()) {
            // Same parse as in bindViewHolder: the gift number follows the 17-character marker.
            int giftNum = Integer.valueOf(messages.get(sPos).getText().substring(17));
            DebugLog.debug("ZAQ-ChatAdapter", "onGiftClick => showAnimation");
            DebugLog.debug("ZAQ-ChatAdapter", "giftNum: " + giftNum);
            showGiftAnimation(giftNum);
        }
    }

    public void setMessages(ArrayList<Msg> newList) {
        // Resets the header state so the new list is labelled from scratch. Without it, a first
        // day equal to the old lastDayOfYear would get no header.
        todayShown = false;
        lastDayOfYear = 0;
        messages = insertDateHeaders(newList);
        notifyDataSetChanged();
        // Clears ChatActivity's static loading flag once the list has been replaced.
        ChatActivity.isLoading = false;
    }

    public void prependMessages(ArrayList<Msg> newItems) {
        DebugLog.log("ZAQ-ChatAdapter", "add() messages.size() is: " + newItems.size());

        // The older page gets its headers as a list of its own, "Today" included; a "Today"
        // already shown stays counted.
        final boolean todayWasShown = todayShown;
        todayShown = false;
        lastDayOfYear = 0;
        newItems = insertDateHeaders(newItems);
        // When the page ends on the first day shown, that day's header moves up to the page.
        if (messages.size() > 1 && messages.get(0).getDateTime().length() < 1
                && getDateLabel(messages.get(1).getDateTime()) == null) {
            messages.remove(0);
            notifyItemRemoved(0);
        }
        // "Today" stays marked as shown if either the old list or the new page produced it.
        todayShown |= todayWasShown;

        int newItemsCount = newItems.size();

        // The older items go first, the old list is appended after them, and the combined list
        // replaces the old one.
        newItems.addAll(messages);
        messages = newItems;

        // This notification comes after the optional removal at 0. The inserted range therefore
        // starts at 0 and spans the page's size, headers included.
        notifyItemRangeInserted(0, newItemsCount);
        ChatActivity.isLoading = false;
    }

    /**
     * Turns a UTC timestamp read at fixed positions (year 0-3, month 5-6, day 8-9, hour 11-12,
     * minute 14-15, second 17-18) into a local time of day. An empty or one-character timestamp
     * shows the current time, and lengths 2 to 10 are returned unchanged.
     */
    private String formatTimestamp(String timestamp) {
        if (timestamp.length() > 10) {
            String time = "";
            final Calendar messageC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            try {
                final int yearFound = Integer.valueOf(timestamp.substring(0, 4));
                final int monthFound = Integer.valueOf(timestamp.substring(5, 7));
                final int dayFound = Integer.valueOf(timestamp.substring(8, 10));
                final int hoursFound = Integer.valueOf(timestamp.substring(11, 13));
                final int minutesFound = Integer.valueOf(timestamp.substring(14, 16));
                final int secondsFound = Integer.valueOf(timestamp.substring(17, 19));
                // Calendar months are zero-based, hence monthFound - 1.
                messageC.set(yearFound, monthFound - 1, dayFound, hoursFound, minutesFound, secondsFound);
                Date messageDate = messageC.getTime();
                // SimpleDateFormat formats in the device time zone, so the UTC instant is shown as
                // local time.
                time = formatTimeOfDay(messageDate);
            } catch (NumberFormatException e) {
                DebugLog.log("ZAQ-ChatAdapter", "NumberFormatException" + e.toString());
            }
            return time;
        } else if (timestamp.length() <= 1) {
            // The zone does not matter here, because only the instant is used and it is formatted
            // in local time.
            final Calendar todayC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            todayC.setTimeInMillis(System.currentTimeMillis());
            Date messageDate = todayC.getTime();
            return formatTimeOfDay(messageDate);
        }
        return timestamp;
    }

    private String formatTimeOfDay(Date time) {
        String timestamp;
        // Follows the device's 12 or 24 hour setting: the same instant shows as "14:05" or as
        // "02:05" with the locale's PM marker.
        if (DateFormat.is24HourFormat(context)) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timestamp = df.format(time);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            timestamp = df.format(time);
        }
        return timestamp;
    }

    private void showGiftAnimation(int giftNum) {
        final Intent giftIntent = new Intent(context, GiftAnimation.class);
        // The extra holds a drawable resource id for the large version of the gift.
        giftIntent.putExtra("gift", AppUtils.getLargeIconRes(giftNum));
        giftIntent.putExtra("no_title", true);
        // FLAG_ACTIVITY_NEW_TASK lets the start work even when context is not an Activity.
        giftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(giftIntent);
    }

    /**
     * Walks the list in place and inserts a header Msg before each message that begins a new day.
     * The header goes in at i and the message moves to i+1, which the loop visits next;
     * getDateLabel then returns null for it because lastDayOfYear already matches. Null or empty
     * lists are returned as they are.
     */
    private ArrayList<Msg> insertDateHeaders(ArrayList<Msg> messages) {
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                String senderId = messages.get(i).getSenderId();
                // Messages whose sender id is null or two characters or fewer, and match messages,
                // get no header and leave lastDayOfYear unchanged.
                if (senderId != null && senderId.length() > 2) {
                    // Exclude match messages
                    String messageText = messages.get(i).getText();
                    // The length is checked first so substring(0, 17) cannot run past the end.
                    if (messageText.length() > 16 && messageText.substring(0, 17).equals("match6t4y8n4f9000"))
                        continue;

                    String day = getDateLabel(messages.get(i).getDateTime());
                    if (day != null)
                        messages.add(i, new Msg("", day, "", false));
                }
            }
        }
        return messages;
    }

    /**
     * Returns "Today", "Yesterday" or day/month/year for the first message of a new local day, and
     * null otherwise. It updates lastDayOfYear and todayShown, so within a pass it must be called
     * in message order.
     */
    public String getDateLabel(String timestamp) {
        if (timestamp.length() > 10) {
            String day = null;
            final Calendar messageC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            final Calendar todayC = Calendar.getInstance(TimeZone.getDefault());

            // Difference between local time and UTC in minutes
            // The offset is the number of milliseconds that must be added to UTC time to get local time in that time zone.
            final long now = System.currentTimeMillis();
            // The UTC offset is always 0, so the difference is the device zone's current offset;
            // at +5:30 that is 19800000 ms, or 330 minutes.
            final int utc = TimeZone.getTimeZone("UTC").getOffset(now);
            final int local = TimeZone.getDefault().getOffset(now);
            // In minutes, so a zone at +5:30 keeps its half hour.
            final int timeZoneDifference = (local - utc) / 60000;

            todayC.setTimeInMillis(now);
            // Yesterday is today's calendar minus one day, so it rolls back across month and year
            // ends.
            final Calendar yesterdayC = (Calendar) todayC.clone();
            yesterdayC.add(Calendar.DAY_OF_YEAR, -1);
            try {
                final int messageYear = Integer.valueOf(timestamp.substring(0, 4));
                final int messageMonth = Integer.valueOf(timestamp.substring(5, 7));
                final int messageDay = Integer.valueOf(timestamp.substring(8, 10));

                final int hoursFound = Integer.valueOf(timestamp.substring(11, 13));
                final int minutesFound = Integer.valueOf(timestamp.substring(14, 16));
                final int secondsFound = Integer.valueOf(timestamp.substring(17, 19));

                // Calendar is lenient by default, so minutes past the hour roll on into the next
                // day: 22:00 plus 180 minutes becomes 01:00 the following day. messageC then holds
                // the local date and time.
                messageC.set(messageYear, messageMonth - 1, messageDay,
                        hoursFound,
                        minutesFound + timeZoneDifference,  // Minutes to timezone for every message
                        secondsFound);

                // Check if day is still the same
                if (this.lastDayOfYear != messageC.get(Calendar.DAY_OF_YEAR)){

                    // Once todayShown is set, a message from today falls through to the checks
                    // below.
                    if (!todayShown && messageC.get(Calendar.YEAR) == todayC.get(Calendar.YEAR)
                            && messageC.get(Calendar.DAY_OF_YEAR) == todayC.get(Calendar.DAY_OF_YEAR)) {
                        day = "Today";
                        todayShown = true;
                    } else if (messageC.get(Calendar.YEAR) == yesterdayC.get(Calendar.YEAR)
                            && messageC.get(Calendar.DAY_OF_YEAR) == yesterdayC.get(Calendar.DAY_OF_YEAR))
                        day = "Yesterday";
                    else
                        day = messageC.get(Calendar.DAY_OF_MONTH) + "/" + (messageC.get(Calendar.MONTH) + 1) + "/" + messageC.get(Calendar.YEAR);

                    // lastDayOfYear is recorded only when a label is returned, so later messages
                    // on the same day return null.
                    lastDayOfYear = messageC.get(Calendar.DAY_OF_YEAR);
                    return day;
                }
            } catch (NumberFormatException e) {
                DebugLog.log("ZAQ-ChatAdapter", "NumberFormatException" + e.toString());
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        final String messageText = messages.get(position).getText();
        final String senderId = messages.get(position).getSenderId();
        // sender id is null if it's warning message
        if (senderId == null || senderId.length() < 1)
            return 7;
        // Match messages get type 6, which layoutForType shows with the empty layout.
        if (messageText.length() > 16 && messageText.substring(0, 17).equals("match6t4y8n4f9000"))
            return 6;
        final boolean isMine = senderId.equals(myUserId);
        // Gift and question text must be longer than 18 characters, that is the 17-character
        // marker plus at least two more. Shorter marked text is shown as a plain message.
        if (messageText.length() > 18) {
            if (messageText.substring(0, 17).equals("q2w5e6t4y8n4f9000"))
                return isMine ? 2 : 3; // Gift
            if (messageText.substring(0, 17).equals("q2w5e6t4y8n4f9001"))
                return isMine ? 4 : 5; // Question
        }
        // Even types are the user's own messages and odd types are the partner's.
        return isMine ? 0 : 1;
    }

    /**
     * Each layout contains only some of these ids, so findViewById leaves the rest null, and
     * bindViewHolder uses that to decide what to fill.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView, textView, warningView, questionView;
        public ImageView giftView, statusView;
        public RoundedImageView photoView;

        public ChatViewHolder(View v) {
            super(v);
            timeView = (TextView) v.findViewById(R.id.time);
            textView = (TextView) v.findViewById(R.id.text);
            warningView = (TextView) v.findViewById(R.id.warning);
            questionView = (TextView) v.findViewById(R.id.question);
            giftView = (ImageView) v.findViewById(R.id.gift);
            photoView = (RoundedImageView) v.findViewById(R.id.photo);
            statusView = (ImageView) v.findViewById(R.id.status);
        }
    }
}
