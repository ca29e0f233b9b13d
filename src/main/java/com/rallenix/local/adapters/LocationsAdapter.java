/*
 * Shows a list of location strings in a RecyclerView and keeps one row highlighted as the selected
 * one. Each row is bound from the locations list. The row at selectedPosition gets the highlighted
 * background and full-width margins, and every other row gets the plain background and side
 * insets. A click reports the row's position to the OnLocationClickListener and then moves the
 * highlight from the stored holder to the clicked one, so selectedPosition and selectedHolder
 * together track the selection across binds and clicks. Long clicks are only logged and consumed.
 */
package com.rallenix.local.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallenix.local.R;
import com.rallenix.local.helpers.DebugLog;

import java.util.ArrayList;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.LocationViewHolder> implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Receives the adapter position of each clicked row. onClick calls it without a null check, so
     * it has to be set whenever rows can be clicked.
     */
    private OnLocationClickListener listener;
    private ArrayList<String> locations;
    /**
     * Position drawn highlighted at bind time. It starts at the constructor value and is replaced
     * by each click.
     */
    private int selectedPosition;
    /**
     * The highlighted holder of this adapter. It is set when the row at selectedPosition is bound
     * and replaced on each click; null while that row has not been bound.
     */
    private LocationViewHolder selectedHolder;

    public LocationsAdapter(ArrayList<String> locations, OnLocationClickListener listener, Context context,
                              int selectedPosition){
        this.locations = locations;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_of_locations, parent, false);
        LocationViewHolder holder = new LocationViewHolder(v);

        // Click handling and the holder tag are attached only if the list has items when the view
        // is created. onClick and onLongClick read the holder back from this tag.
        if(locations != null && locations.size() > 0){
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            v.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {

        holder.locationText.setText(locations.get(position));

        // At bind time, only the row at selectedPosition (the constructor's, then the last one
        // clicked) is drawn highlighted.
        if(position == selectedPosition){
            holder.mainLayout.setBackgroundResource(R.drawable.bg_locations_items_b);
            setItemMargins(holder.mainLayout, true);
            selectedHolder = holder;
        }else {
            holder.mainLayout.setBackgroundResource(R.drawable.bg_locations_items);
            setItemMargins(holder.mainLayout, false);
        }

    }

    // The selected item spans the full width, the others are inset on both sides
    private void setItemMargins( RelativeLayout mainLayout, boolean isSelected){
        // The cast requires the row's main layout to sit directly inside a LinearLayout in
        // list_of_locations.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) mainLayout.getLayoutParams();

        if(isSelected) {
            // The layout's bottom margin is kept in both branches, and only left and right change:
            // 0 when selected, 40 pixels each side otherwise.
            params.setMargins(0, 0, 0, params.bottomMargin);
        }else {
            params.setMargins(40, 0, 40, params.bottomMargin);
        }

        // Setting the params again makes the view lay out with the new margins.
        mainLayout.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if(locations != null) {
            size = locations.size();
        }

        return size;
    }

    @Override
    public void onClick(final View v) {
        final LocationViewHolder holder = (LocationViewHolder) v.getTag();
        int position = holder.getAdapterPosition();
        DebugLog.log("ZAQ-ListVideoAdapter", "onClick position: "+ position);
        // The listener is told about the click before the highlight moves.
        listener.onLocationClick(position);

        // The old highlight is cleared directly on the stored holder instead of through a rebind,
        // so only the two affected rows change.
        if (selectedHolder != null) {
            selectedHolder.mainLayout.setBackgroundResource(R.drawable.bg_locations_items);
            setItemMargins(selectedHolder.mainLayout, false);
        }

        selectedPosition = position;
        selectedHolder = holder;
        selectedHolder.mainLayout.setBackgroundResource(R.drawable.bg_locations_items_b);
        setItemMargins(selectedHolder.mainLayout, true);
    }

    @Override
    public boolean onLongClick(View v) {
        final LocationViewHolder holder = (LocationViewHolder) v.getTag();
        final int position = holder.getAdapterPosition();
        DebugLog.log("ZAQ-ListVideoAdapter", "onLongClick position: "+ position);

        // Returning true consumes the long click, so no ordinary click is fired after it.
        return true;
    }

    /**
     * Finds the text view and the main layout once per inflated row, so binding does not search
     * the view tree again.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        public TextView locationText;
        public RelativeLayout mainLayout;

        public LocationViewHolder(View v) {
            super(v);
            locationText = (TextView) v.findViewById(R.id.tv_location);
            mainLayout = (RelativeLayout) v.findViewById(R.id.main_lin);
        }
    }

    /**
     * Callback for row clicks, declared as an abstract class, so callers subclass it instead of
     * implementing an interface.
     */
    public static abstract class OnLocationClickListener {
        public abstract void onLocationClick(int position);
    }

}
