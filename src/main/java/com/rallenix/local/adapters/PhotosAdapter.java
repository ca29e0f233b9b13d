/*
 * Shows candidate photos from parallel id and URL lists. A click adds the chosen photo to the
 * user's saved photos or replaces the saved photo at a fixed index. The click handler loads the
 * saved photos and credentials, rejects an id that is already saved, and writes the new arrays
 * back to preferences. It then sends the images through ServerApi and returns to EditUserActivity.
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
import android.widget.Toast;

import com.rallenix.local.R;
import com.rallenix.local.activities.EditUserActivity;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;

import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder> implements View.OnClickListener {

    private List<String> photoIds;
    private List<String> photoUrls;
    /**
     * -1 appends the chosen photo. Any other value is the saved slot that gets overwritten, and it
     * must be a valid index into both saved arrays.
     */
    private int replaceIndex;

    public PhotosAdapter(List<String> photoIds,  List<String> photoUrls, int index){
        this.photoIds = photoIds;
        this.photoUrls = photoUrls;
        this.replaceIndex = index;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_photos, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(view);

        // Every row gets the listener and the tag, even when the list is empty, because no rows
        // are created then.
        view.setOnClickListener(this);
        view.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        Picasso.with(holder.photoView.getContext())
                .load(photoUrls.get(position))
                .placeholder(R.drawable.man_small)
                .into(holder.photoView);

        DebugLog.log("PhotosListAdapter", "Position: "+position+" Url: "+photoUrls.get(position));
        DebugLog.log("PhotosListAdapter", "Position: "+position+" Url: "+photoIds.get(position));
    }

    @Override
    public int getItemCount() {
        // The count comes from photoIds, so photoUrls must be at least as long.
        return photoIds.size();
    }

    @Override
    public void onClick(final View v) {
        PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
        int position = holder.getAdapterPosition();

        Context context = v.getContext();
        Person currentPerson = PreferencesStore.loadPersonPhotos(context);
        PreferencesStore.loadCredentials(context, currentPerson);
        // getPhotoUrls and getSmallPhotoUrls hold the saved photos, matched by index. urls must be
        // at least as long as ids.
        String[] ids = currentPerson.getPhotoUrls();
        String[] urls = currentPerson.getSmallPhotoUrls();

        // The check compares only ids. When the chosen id is already saved, a "Duplicate" toast is
        // shown and nothing is saved or sent.
        if(containsValue(ids, photoIds.get(position))){
            Toast.makeText(context, "Duplicate", Toast.LENGTH_SHORT).show();
            return;
        }

        if(replaceIndex == -1) {

            // Appending copies the saved arrays into new ones that are one longer: with 3 saved
            // photos the new arrays have length 4, and the chosen photo goes at index 3.
            int insertIndex = ids.length;

            String[] idsExtended = new String[insertIndex + 1];
            String[] urlsExtended = new String[insertIndex + 1];

            for(int i=0; i<insertIndex; i++){
                idsExtended[i] = ids[i];
                urlsExtended[i] = urls[i];
            }
            idsExtended[insertIndex] = photoIds.get(position);
            urlsExtended[insertIndex] = photoUrls.get(position);

            currentPerson.setPhotoUrls(idsExtended);
            currentPerson.setSmallPhotoUrls(urlsExtended);
        }else{
            // Replacing writes into the two arrays just read, at the same index, so the id and the
            // URL stay paired.
            ids[replaceIndex] = photoIds.get(position);
            urls[replaceIndex] = photoUrls.get(position);
            currentPerson.setPhotoUrls(ids);
            currentPerson.setSmallPhotoUrls(urls);
        }
        // Saves to preferences first, then ServerApi sends the images of the updated person.
        PreferencesStore.savePhotosAndAbout(context, currentPerson);
        new ServerApi(context, currentPerson).sendImages();

        Intent intent = new Intent(context, EditUserActivity.class);
        // If EditUserActivity is already in the back stack, CLEAR_TOP closes the activities above
        // it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Linear search that stops at the first equal element. equals is called on each element, so
     * the array must not hold nulls.
     */
    private boolean containsValue(String[] array, String value) {
        boolean contains = false;
        for(String itemValue : array){
            if(itemValue.equals(value)){
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;

        public PhotoViewHolder(View v) {
            super(v);
            photoView = (ImageView) v.findViewById(R.id.small_photo);
        }
    }
}
