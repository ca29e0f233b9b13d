/*
 * Shows one photo page: a search-gender placeholder is loaded into the image at once, then the
 * photo URL for this section is loaded over it with Picasso. The URL is taken from the temporary
 * photo list in PreferencesStore at index section minus one. A progress bar animates while the URL
 * load runs, and both Picasso callbacks stop it.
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
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.objects.Person;

public class PhotoFragment extends Fragment {
	
	private ProgressBar progressBar;
	private ObjectAnimator animator;

	/**
	 * The 1-based section number is stored in the arguments so onCreateView can pick the photo.
	 */
	public static PhotoFragment newInstance(int sectionNumber) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
	
	public PhotoFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Defaults to 1, which selects the first URL.
		int section = getArguments().getInt("section_number", 1);
		View rootView = inflater.inflate(R.layout.fragment_user, container, false);
		DebugLog.log("ZAQ-ImagesFragment", "onCreateView, section: "+ section);
		
		ImageView imageView = (ImageView) rootView.findViewById(R.id.img1);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		
		Person person = new Person();
		// Only the search settings are loaded, since the placeholder choice depends on them alone.
		PreferencesStore.loadSearchSettings(getActivity().getApplicationContext(), person);
		
		int defaultImageId;
		// The placeholder is man_main when person.isSearchingMale() is true and women_main otherwise. The
		// same drawable is also the fallback for the URL load.
		if ( person.isSearchingMale() == true ) {
			Picasso.with(getActivity())
			.load(R.drawable.man_main)
			.into(imageView);
			defaultImageId = R.drawable.man_main;
		} else {
			Picasso.with(getActivity())
			.load(R.drawable.women_main)
			.into(imageView);
			defaultImageId = R.drawable.women_main;
		}
		
		// The list comes from the temporary photo store, not from the network.
		String[] listImages = PreferencesStore.loadTempPhotos(getActivity()).getPhotoUrls();
		if ((listImages != null) && (listImages.length > 0)) {
			// Sections are 1-based: section 2 uses listImages[1].
			String photoUrl = listImages[section - 1];
			// The progress bar stays visible until Picasso calls onSuccess or onError.
			setLoading(true);
			
			try {
				DebugLog.log("ZAQ-ImagesFragment", "photoUrl: "+ photoUrl);
				Picasso.with(getActivity())
				.load(photoUrl)
				.error(defaultImageId)
				.into(imageView, new Callback() {
					@Override
					public void onSuccess() {
						setLoading(false);
					}
					@Override
					public void onError() {
						setLoading(false);
					}
				});
			} catch (RuntimeException e) {
				DebugLog.log("ZAQ-ImagesFragment", "---------- RuntimeException ---------");
			}
		} else {
			setLoading(false);
			DebugLog.log("ZAQ-ImagesFragment", "Wrong url: "+ (section - 1));
		}

		return rootView;
	}
	
	/**
	 * Starts a repeating 3000 ms progress animation from 1 to 100 and back, or hides the bar and
	 * cancels the animation. Both null checks allow the stop call before any start.
	 */
	private void setLoading(boolean loading) {
		if (loading == true) {
			progressBar.setVisibility(View.VISIBLE);
			animator = ObjectAnimator.ofInt(progressBar, "progress", 1, 100);
			animator.setDuration(3000);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setRepeatCount(ObjectAnimator.INFINITE);
			animator.setRepeatMode(ObjectAnimator.REVERSE);
			animator.start();
		} else {
			if (progressBar != null) progressBar.setVisibility(View.GONE);
			if (animator != null) animator.cancel();
		}
	}
	
}
