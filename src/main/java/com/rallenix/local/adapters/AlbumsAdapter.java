/*
 * Shows albums in a RecyclerView from four parallel lists read by position: albumIds sets the row
 * count, and titles, counts and covers are read at the same index. Rows are created by
 * inflateViewHolder and filled by bindViewHolder. A tap on any row opens PhotosActivity for that
 * album. The adapter itself is the click listener for every row, and it finds the row through the
 * holder stored as the view's tag.
 */
package com.rallenix.local.adapters;

import android.content.Context;
import android.content.Intent;
import com.squareup.picasso.Picasso;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenix.local.R;
import com.rallenix.local.activities.PhotosActivity;

import java.util.List;

public class AlbumsAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    private List<String> albumIds;
    private List<String> titles;
    private List<String> counts;
    private List<String> covers;
    private int photoNum;

    /**
     * The lists are kept as given, not copied. titles, counts and covers must be at least as long
     * as albumIds, or binding a row fails.
     */
    public AlbumsAdapter(List<String> albumIds, List<String> titles, List<String> counts, List<String> covers, int photoNum) {
        this.albumIds = albumIds;
        this.titles = titles;
        this.counts = counts;
        this.covers = covers;
        this.photoNum = photoNum;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_albums, parent, false);
        final AlbumViewHolder holder = new AlbumViewHolder(v);
        v.setOnClickListener(this);
        // The tag lets onClick get from the clicked view back to its holder and its current
        // position.
        v.setTag(holder);
        return holder;
    }

    public void bindViewHolder(AlbumViewHolder holder, int position) {
        // Text views
        holder.titleView.setText(titles.get(position));
        holder.countView.setText(counts.get(position));
        // Cover
        Picasso.with(holder.coverView.getContext())
                .load(covers.get(position))
                .into(holder.coverView);
    }

    @Override
    public int getItemCount() {
        return albumIds.size();
    }

    @Override
    public void onClick(View view) {
        final AlbumViewHolder h = (AlbumViewHolder) view.getTag();
        // getAdapterPosition gives the row's position at click time, not at bind time, so the
        // album id is looked up against the list as it is now.
        final int sPos = h.getAdapterPosition();
        final Context c = view.getContext();
        final Intent intent = new Intent(c, PhotosActivity.class);
        intent.putExtra("album_id", albumIds.get(sPos));
        // photoNum is passed unchanged to PhotosActivity under the "num" extra, the same value for
        // every album.
        intent.putExtra("num", photoNum);
        c.startActivity(intent);
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, countView;
        public ImageView coverView;

        public AlbumViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            countView = (TextView) v.findViewById(R.id.tv_count);
            coverView = (ImageView) v.findViewById(R.id.album_cover);
        }
    }

}
