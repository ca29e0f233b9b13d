/*
 * Lists ignored users with their name, age, photo and online dot. A tap on a row's close view
 * takes that person off the list: a removal request is sent through ServerApi, MatchFragment's
 * refresh flag is set, and the row is removed locally with a notification to the RecyclerView. The
 * list passed in is the one that gets edited.
 */
package com.rallenix.local.adapters;

import android.content.Context;
import com.squareup.picasso.Picasso;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenix.local.R;
import com.rallenix.local.fragments.MatchFragment;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import java.util.ArrayList;

public class IgnoreListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<Opponent> ignoreList;
    private Context context;
    private Person me;

    public IgnoreListAdapter(ArrayList<Opponent> ignoreList, Context context) {
        this.ignoreList = ignoreList;
        this.context = context;
        me = new Person();
        // Only the search gender is used, to choose the placeholder image.
        PreferencesStore.loadSearchSettings(context, me);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((IgnoreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public IgnoreViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_ignores_list, parent, false);
        final IgnoreViewHolder holder = new IgnoreViewHolder(v);
        // The close listener is attached only if the list had items when this row was inflated.
        if (ignoreList != null && ignoreList.size() > 0) {
            holder.closeView.setOnClickListener(this);
            holder.closeView.setTag(holder);
        }
        return holder;
    }

    public void bindViewHolder(IgnoreViewHolder holder, int position) {
        // Name and age
        holder.nameView.setText(ignoreList.get(position).getFirstName() + ", " + ignoreList.get(position).getAge());
        // Photo
        final String photo = ignoreList.get(position).getSmallPhotoUrl();
        // The placeholder follows the gender the user searches for.
        int placeholder;
        if (me.isSearchingMale())
            placeholder = R.drawable.man_small;
        else
            placeholder = R.drawable.women_small;
        // A URL of 10 characters or fewer counts as no photo.
        if (photo != null && photo.length() > 10)
            Picasso.with(context).load(photo).placeholder(placeholder).into(holder.avatarView);
        else
            holder.avatarView.setImageResource(placeholder);
        // Online status
        final String status = AppUtils.getTimeAgo(ignoreList.get(position).getLastActive());
        // Only the status "Now" shows the online dot; INVISIBLE keeps the dot's space in the
        // layout.
        if (status != null && status.equals("Now"))
            holder.onlineView.setVisibility(View.VISIBLE);
        else
            holder.onlineView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return ignoreList != null ? ignoreList.size() : 0;
    }

    @Override
    public void onClick(View view) {
        // Only close views get this listener, so the tag is always an IgnoreViewHolder.
        IgnoreViewHolder holder = (IgnoreViewHolder) view.getTag();
        final int sPos = holder.getAdapterPosition();
        DebugLog.log("ZAQ-ListIgnoreAdapter", "Click on position: " + sPos);
        if (view.getId() == holder.closeView.getId()) {
            // Positions outside the list, such as -1 for a row already removed, are ignored.
            if (sPos > -1 && ignoreList.size() > sPos) {
                // The server request uses the ignored user's id, and it is sent before the row is
                // removed locally.
                removeIgnore(ignoreList.get(sPos).getId());
                removeItem(sPos);
            }
        }
    }

    // Remove the item from the list and notify the adapter
    private void removeItem(int position) {
        // The list is shortened before notifyItemRemoved, so getItemCount already matches the
        // notification.
        ignoreList.remove(position);
        notifyItemRemoved(position);
    }

    private void removeIgnore(String ignoreId) {
        // MatchFragment's static refresh flag is set before the request is made.
        MatchFragment.needsRefresh = true;

        Person currentUser = new Person();
        // The request is built with the stored credentials.
        PreferencesStore.loadCredentials(context, currentUser);

        new ServerApi(context, currentUser)
                .removeIgnore(ignoreId);
    }

    public static class IgnoreViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView avatarView, onlineView, closeView;

        public IgnoreViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.mNameAndAge);
            avatarView = (ImageView) v.findViewById(R.id.img);
            onlineView = (ImageView) v.findViewById(R.id.img_online);
            closeView = (ImageView) v.findViewById(R.id.img_x);
        }
    }
}
