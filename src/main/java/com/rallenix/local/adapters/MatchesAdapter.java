/*
 * Shows opponents in a RecyclerView as list rows or grid cells, and handles opening a chat and
 * ignoring a user. Binding fills in name and age and loads the photo with Picasso, using a
 * placeholder picked from the saved search settings. It also derives the online icon, unread icon,
 * match icon, preview text and date from each Opponent. A click marks the latest message read and
 * starts ChatActivity with the opponent's details. A long click asks in a dialog whether to ignore
 * the opponent, and confirming sends rating and ignore calls through ServerApi and removes the
 * row. listType drives both the view type and which photo URL is used, and swapData replaces the
 * list and the type together.
 */
package com.rallenix.local.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MatchesAdapter extends RecyclerView.Adapter<MatchesAdapter.MatchViewHolder> implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Held weakly so the adapter does not keep the activity alive. It is read only to show the
     * ignore dialog.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Application context, used for resources, Picasso, preferences and ServerApi.
     */
    private Context context;
    private ArrayList<Opponent> opponents;
    /**
     * Filled from the stored search settings. Only the searched gender is read here, to pick
     * placeholder images.
     */
    private Person currentPerson;
    /**
     * 1 selects the list layout and the small photo URL. Any other value selects the grid layout
     * and the full photo URL.
     */
    private int listType = 0;
    /**
     * Id of the most recently ignored opponent. The ignore error handler queues this id for
     * another try.
     */
    private String lastIgnoredId;

    public MatchesAdapter(ArrayList<Opponent> opponents, Activity activity, int listType,
                          boolean onlyMatches) {
        context = activity.getApplicationContext();
        activityRef = new WeakReference<>(activity);
        this.listType = listType;
        // With onlyMatches only premium opponents are kept, in a new list. Otherwise the caller's
        // list is used as is, so removals here change it too.
        if(onlyMatches && opponents != null) {
            ArrayList<Opponent> matchedOpponents = new ArrayList<>();
            for(Opponent opponent : opponents){
                if(opponent.isMatch()){
                    matchedOpponents.add(opponent);
                }
            }
            this.opponents = matchedOpponents;
        }else{
            this.opponents = opponents;
        }
        currentPerson = new Person();
        PreferencesStore.loadSearchSettings(context, currentPerson);
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(( viewType == 1 )? R.layout.list_of_matches_list
                        :  R.layout.list_of_matches_grid, parent, false);
        final MatchViewHolder holder = new MatchViewHolder(v);

        if(opponents != null && opponents.size() > 0){
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            v.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(MatchViewHolder holder, int position) {

        // The label is the first name, a comma and a space, then the age, so an age of 25 makes
        // the text end in ", 25".
        StringBuilder infoBuilder = new StringBuilder(opponents.get(position).getFirstName());
        infoBuilder.append(", ");
        infoBuilder.append(opponents.get(position).getAge());
        holder.nameAndAge.setText(infoBuilder.toString());

        // Grid rows take the image from getPhotoUrl and list rows from getSmallPhotoUrl. A value of
        // 10 characters or fewer counts as missing, and the placeholder is shown instead.
        String photoPreview = opponents.get(position).getPhotoUrl();
        if(listType == 1){
            photoPreview = opponents.get(position).getSmallPhotoUrl();
        }
        // The placeholder follows the gender being searched for: the man image when searching for
        // men, the women image otherwise.
        int placeholder = R.drawable.women_grid;
        if(currentPerson.isSearchingMale()){
            placeholder = R.drawable.man_grid;
        }
        if(photoPreview != null && photoPreview.length() > 10) {
            Picasso.with(context)
                    .load(photoPreview)
                    .placeholder(placeholder)
                    .into(holder.photo);
        }else{
            // The placeholder resource is loaded through Picasso too, so any request the recycled
            // view still has for an earlier photo is replaced.
            Picasso.with(context)
                    .load(placeholder)
                    .placeholder(placeholder)
                    .into(holder.photo);
        }
        // The online icon is shown only when getTimeAgo returns exactly "Now". A null result hides
        // it. INVISIBLE keeps the icon's space in the layout.
        String lastActive = AppUtils.getTimeAgo(opponents.get(position).getLastActive());
        if(lastActive != null && lastActive.equals("Now")) {
            holder.onlineIcon.setVisibility(View.VISIBLE);
        }else {
            holder.onlineIcon.setVisibility(View.INVISIBLE);
        }

        final String msg = opponents.get(position).getLatestMessage();
        // The icon is hidden when the message is read or starts with the 17-character match
        // marker. msg must be non-null here, because its length is read.
        if(opponents.get(position).isLatestMessageRead() || (msg.length() > 16 &&
                msg.substring(0, 17).equals("match6t4y8n4f9000"))){

            holder.msgIcon.setVisibility(View.GONE);
        }else{
            holder.msgIcon.setVisibility(View.VISIBLE);

            // The gift branch needs at least 19 characters: the 17-character marker followed by at
            // least two more.
            if(msg.length() > 18 &&
                    msg.substring(0, 17).equals("q2w5e6t4y8n4f9000")){
                Picasso.with(context)
                        .load(R.drawable.match_gift)
                        .placeholder(placeholder)
                        .into(holder.msgIcon);
            }else{
                // A recycled row may still show, or be loading, an earlier opponent's gift.
                Picasso.with(context).cancelRequest(holder.msgIcon);
                holder.msgIcon.setImageResource(R.drawable.ic_action_mail_active);
            }
        }
        // INVISIBLE rather than GONE, so the row keeps the same layout whether or not the opponent
        // is a match.
        if(opponents.get(position).isMatch()) {
            holder.matchIcon.setVisibility(View.VISIBLE);
        }else {
            holder.matchIcon.setVisibility(View.INVISIBLE);
        }

        // findViewById returns null when the inflated layout lacks a view, so these checks let
        // both layouts share one holder.
        if(holder.lastMsg != null) {
            String text = "";
            // Each marker branch replaces the raw text with a string resource. The two gift
            // markers require 19 or more characters and the match marker requires 17 or more.
            if(msg.length() > 18 &&
                    msg.substring(0, 17).equals("q2w5e6t4y8n4f9000")) {
                text = context.getResources().getString(R.string.gift_tv);
            }else if(msg.length() > 18 &&
                    msg.substring(0, 17).equals("q2w5e6t4y8n4f9001")) {
                text = context.getResources().getString(R.string.gift_tv);
            }else if(msg.length() > 16 &&
                    msg.substring(0, 17).equals("match6t4y8n4f9000")) {
                text = context.getResources().getString(R.string.match);
            } else if(msg.length() > 0) {
                // A plain message longer than 15 characters is cut to its first 15 plus "...", so
                // a 20-character message shows 18 characters. Shorter ones are shown whole.
                text = (msg.length() > 15) ? (msg.substring(0, 15) + "...") : msg;
            }
            holder.lastMsg.setText(text);
        }
        if(holder.msgDate != null){
            // The date text comes from formatMatchTime, so its empty, raw or formatted forms all
            // apply here.
            holder.msgDate.setText(formatMatchTime(opponents.get(position).getLatestMessageTime()));
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if(opponents != null) {
            size = opponents.size();
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row returns the same type, so onCreateViewHolder inflates a single layout kind for
        // the whole list at a time.
        return listType;
    }

    @Override
    public void onClick(final View v) {
        MatchViewHolder holder = (MatchViewHolder) v.getTag();
        int position = holder.getAdapterPosition();
        // Positions outside the list, such as -1 for a row being removed, do nothing.
        if(position > -1 && position < opponents.size()){
            // The unread state is read before the message is marked read, so the gift extras below
            // depend on the state before this click.
            boolean unread = !opponents.get(position).isLatestMessageRead();
            opponents.get(position).setLatestMessageRead(true);
            // Rebinding all rows hides this row's message icon now that the message is marked
            // read.
            notifyDataSetChanged();
            AppUtils.updateMailTabIcon(opponents);

            // The clicked view's context is used so the chat is started from the hosting activity,
            // not from the application context.
            Context context = v.getContext();
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("fb_id", opponents.get(position).getId());
            intent.putExtra("img", opponents.get(position).getPhotoUrl());
            intent.putExtra("name", opponents.get(position).getFirstName());
            intent.putExtra("age", opponents.get(position).getAge());
            intent.putExtra("match", opponents.get(position).isMatch());

            if(unread){
                final String msg = opponents.get(position).getLatestMessage();
                if(msg.length() > 18 &&
                        msg.substring(0, 17).equals("q2w5e6t4y8n4f9000")){
                    intent.putExtra("show_new_gift", true);
                    // The text after the 17-character marker is parsed as the gift number: the
                    // marker followed by "12" gives 12. That text must be digits, or
                    // Integer.valueOf throws NumberFormatException.
                    intent.putExtra("gift", Integer.valueOf(msg.substring(17)));
                }
            }
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        MatchViewHolder holder = (MatchViewHolder) v.getTag();
        final int position = holder.getAdapterPosition();
        // Positions outside the list, such as -1 while a row is being removed, are ignored.
        if(position < 0 || position >= opponents.size()){
            return true;
        }
        DebugLog.log("ZAQ-ListMatchesAdapter", "onLongClick position: "+ position
                +" FB ID: "+ opponents.get(position).getId());
        // The dialog is built only while the activity still exists and is not finishing, because a
        // dialog needs a live activity window.
        if(activityRef.get() != null && !activityRef.get().isFinishing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get());
            dialogBuilder.setMessage(context.getResources().getString(R.string.add_to_ignore));
            dialogBuilder.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Uses the position captured when the long click happened.
                    addToIgnoreList(position);
                }
            });
            dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialogBuilder.create().show();
        }

        return true;
    }

    /**
     * Sends a rating of 0 and an ignore request for the opponent, then removes the row at once
     * without waiting for the server. The onError handler builds a new ServerApi without a
     * listener and queues the ignore for lastIgnoredId. That field holds the id set just after
     * these calls, so a later ignore replaces it.
     */
    private void addToIgnoreList(int position) {
        final Person person = new Person();
        PreferencesStore.loadCredentials(context, person);
        ServerApi.ResultListener listener = new ServerApi.ResultListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                DebugLog.log("ZAQ-ListMatchesAdapter", "addToIgnoreList#onError()");
                ServerApi api = new ServerApi(context, person);
                api.queueIgnore(lastIgnoredId);
            }
        };
        ServerApi api = new ServerApi(context, listener, person);
        api.rateUser(0, opponents.get(position).getId());
        api.addIgnore(opponents.get(position).getId());
        // Set after the requests start. The error handler reads it only when it runs.
        lastIgnoredId = opponents.get(position).getId();
        opponents.remove(position);
        // Removes and animates only this row and shifts the positions of the rows after it.
        notifyItemRemoved(position);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" layout by fixed offsets. Null or 0 to 1 characters give "",
     * and 2 to 10 characters are returned unchanged. Today gives the clock time and the day
     * before gives "Yesterday". Anything else prints day/month/year without zero padding,
     * so month "03" prints as 3.
     */
    private String formatMatchTime(String dateTime) {

        if(dateTime == null || dateTime.length() <= 10){
            if(dateTime != null && dateTime.length() > 1) {
                return dateTime;
            }
            return "";
        }
        // The stored fields are read as UTC, while days are those of the device's time zone.
        Calendar msgTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar currentTime = Calendar.getInstance(TimeZone.getDefault());
        currentTime.setTimeInMillis(System.currentTimeMillis());

        try {
            int msgYear = Integer.valueOf(dateTime.substring(0, 4));
            int msgMonth = Integer.valueOf(dateTime.substring(5, 7));
            int msgDay = Integer.valueOf(dateTime.substring(8, 10));

            int msgHour = Integer.valueOf(dateTime.substring(11, 13));
            int msgMinutes = Integer.valueOf(dateTime.substring(14, 16));
            int msgSeconds = Integer.valueOf(dateTime.substring(17, 19));

            // Reads year at characters 0 to 3, month at 5 to 6, day at 8 to 9, hour at 11 to 12,
            // minutes at 14 to 15 and seconds at 17 to 18, so the value needs at least 19
            // characters. Calendar months count from 0, so month "03" is stored as 2.
            msgTime.set(msgYear, (msgMonth - 1), msgDay, msgHour, msgMinutes, msgSeconds);

            // The message's day is taken in the device's time zone, as today's is.
            Calendar msgDate = (Calendar) currentTime.clone();
            msgDate.setTime(msgTime.getTime());
            Calendar yesterday = (Calendar) currentTime.clone();
            // Stepping back by DAY_OF_YEAR also crosses year boundaries: on the first day of a
            // year it gives the last day of the previous year. This is why the year is compared
            // along with the day.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);

            if(msgDate.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)
                    && msgDate.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR)){
                return formatClockTime(msgTime.getTime());
            }else if(msgDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && msgDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)){
                return "Yesterday";
            }

            // Example: the third day of the fourth month of a past week prints as 3/4 followed by
            // the year.
            return msgDate.get(Calendar.DAY_OF_MONTH) + "/" + (msgDate.get(Calendar.MONTH) + 1) + "/" + msgDate.get(Calendar.YEAR);

        } catch (NumberFormatException e) {
            // Non-digit fields end here, and the method falls through to return "".
            DebugLog.log("ZAQ-ListMatchesAdapter","NumberFormatException" + e.toString());
        }

        return "";
    }

    private String formatClockTime(Date msgTime) {
            String format;
            // if 24 hours format selected, we use 24 hour format string, otherwise we use 12 hour format string
            if (DateFormat.is24HourFormat(context)) {
                SimpleDateFormat format24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                format = format24.format(msgTime);
            } else {
                // The 12-hour pattern adds the locale's AM/PM marker, for example 02:07 PM.
                SimpleDateFormat format12 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                format = format12.format(msgTime);
            }
            return format;
    }

    /**
     * Finds each row view once. lastMsg and msgDate may be null when the inflated layout lacks
     * them.
     */
    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        public TextView nameAndAge;
        public TextView lastMsg;
        public TextView msgDate;
        public ImageView photo;
        public ImageView onlineIcon;
        public ImageView matchIcon;
        public ImageView msgIcon;

        public MatchViewHolder(View v) {
            super(v);

            nameAndAge = (TextView) v.findViewById(R.id.mNameAndAge);
            lastMsg = (TextView) v.findViewById(R.id.tv_last_msg);
            msgDate = (TextView) v.findViewById(R.id.tv__msg_dt);
            photo = (ImageView) v.findViewById(R.id.img);
            onlineIcon = (ImageView) v.findViewById(R.id.img_online);
            matchIcon = (ImageView) v.findViewById(R.id.img_match);
            msgIcon = (ImageView) v.findViewById(R.id.img_msg);
        }
    }

    /**
     * Replaces the list and the list type, using the same match filter as the constructor, then
     * rebinds every row. A changed listType changes the view type, so rows are created again with
     * the other layout.
     */
    public void swapData(ArrayList<Opponent> opponents, boolean onlyMatches, int listType) {
        this.listType = listType;
        DebugLog.log("ZAQ-ListMatchesAdapter", "swap()");
        if(onlyMatches && opponents != null){
            ArrayList<Opponent> matchedOpponents = new ArrayList<>();
            for(Opponent opponent : opponents){
                if(opponent.isMatch()){
                    matchedOpponents.add(opponent);
                }
            }
            this.opponents = matchedOpponents;
        }else{
            this.opponents = opponents;
        }
        notifyDataSetChanged();
    }

}
