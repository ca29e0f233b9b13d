/*
 * Puts one of the stored person's photos into an image view, picking the URL by the section number
 * held in the fragment arguments. onCreateView reads the person through PreferencesStore and loads
 * a gender-based drawable into the view first. It then starts a Picasso load of the chosen URL
 * into the same view. The progressBar and animator fields are shared between onCreateView and
 * showProgress. The bar is hidden either from a Picasso callback once the load ends, or at once
 * when the section has no URL.
 */
package com.rallenix.local.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rallenix.local.R;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.objects.Person;

/**
 * Shows one entry of the stored person's getPhotoUrls() array in an ImageView, chosen by a
 * one-based section number. A drawable based on gender is loaded into the same view first.
 */
public class ProfilePhotoFragment extends Fragment {


    /**
     * The fragment argument representing the section number for the fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Kept as a field because the Picasso callbacks hide it after onCreateView has returned.
     */
    private ProgressBar progressBar;
    /**
     * Created only by showProgress(true), so it is null until then, which is why the hide branch
     * checks it.
     */
    private ObjectAnimator animator;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static ProfilePhotoFragment newInstance(int sectionNumber) {
        ProfilePhotoFragment fragment = new ProfilePhotoFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle, which Android restores when it re-creates the fragment,
        // so the section number survives that.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfilePhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to 1, the first URL, when the key is absent.
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 1);
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.img1);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Show/hide progressbar depending on user photo loading.

        Person person = PreferencesStore.loadPersonPhotos(getActivity());
        PreferencesStore.loadPersonFull(getActivity().getApplicationContext(), person);

        // Only the exact string "male" picks the man drawable; any other value, such as "Male",
        // gets the women drawable.
        if(person.getGender().equals("male"))
            Picasso.with(getActivity()).load(R.drawable.man_main).into(imageView);
        else
            Picasso.with(getActivity()).load(R.drawable.women_main).into(imageView);

        String[] personUrls = person.getPhotoUrls();

        // Valid sections run from 1 to the array length: with three URLs, section 3 reads index 2,
        // while section 4 fails the length check and takes the else branch.
        if ((personUrls != null) && (personUrls.length > sectionNumber - 1)) {

            // Both callbacks hide the progress bar, so it goes away whether the download succeeds
            // or fails.
            Picasso.with(getActivity()).load(personUrls[sectionNumber - 1]).into(imageView,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            showProgress(false);
                        }

                        @Override
                        public void onError() {
                            showProgress(false);
                        }
                    });

        } else {
            // No URL for this section, so the gender drawable stays and the bar is hidden at once.
            showProgress(false);
        }

        return rootView;
    }

    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            // Sweeps progress from 1 to 100 over 3000 ms and back again, repeating until the hide
            // branch cancels it.
            animator = ObjectAnimator.ofInt(progressBar, "progress", 1, 100);
            animator.setDuration(3000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.start();

        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (animator != null) {
                animator.cancel();
            }
        }
    }

}
