/*
 * Reads an album id and a count from the fragment arguments and starts loading the album's photo
 * URLs right away, from the Graph API or from ServerApi. Either path fills two parallel lists,
 * full-size sources and small pictures, and then calls showPhotos. showPhotos builds a new
 * PhotosAdapter and attaches it to the RecyclerView. onViewCreated attaches whatever adapter
 * exists at that moment, which is null if no load has finished yet.
 */
package com.rallenix.local.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.rallenix.local.R;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.adapters.PhotosAdapter;
import com.rallenix.local.helpers.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A 3-column grid of album photos, loaded from the Graph API or from ServerApi depending on
 * LogInActivity.loginType.
 */
public class PhotosFragment extends Fragment {
	
	/**
	 * Assigned after the load is started, in onCreateView; showPhotos depends on it being set
	 * before a response arrives.
	 */
	private RecyclerView recyclerView;
	/**
	 * Index i in sources and in pictures refers to the same photo.
	 */
	private List<String> sources = new ArrayList<String>();
	private List<String> pictures = new ArrayList<String>();
	/**
	 * Static, so the last Graph cursor is shared by every instance. It is null when the after
	 * cursor equals the before cursor.
	 */
	private static String nextPage;
	private RecyclerView.Adapter photoAdapter;
	
	private String albumId;
	/**
	 * Passed to PhotosAdapter unchanged; it is -1 when the "num" argument is absent.
	 */
	private int count;
	
	public PhotosFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_photos, container, false);
		
		// Retrieve intent extras
		Bundle extras = getArguments();
		if (extras != null) {
			albumId = extras.getString("album_id");
			count = extras.getInt("num", -1);
			// Only login types 0 and 1 start a load; any other value leaves the grid empty.
			if (LogInActivity.loginType == 0) {
				loadFromGraph();
			} else if (LogInActivity.loginType == 1) {
				loadFromServer();
			}
		} else {
			Log.d("PhotosFragment", "No extras with intent");
		}
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// photoAdapter is still null here unless a load has already finished; showPhotos sets it
		// later.
		recyclerView.setAdapter(photoAdapter);
		recyclerView.setHasFixedSize(true);

		// use a grid layout
		final int numColumns = 3;
		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), numColumns);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}
	
	/**
	 * Requests <albumId>/photos with the current Facebook access token, then fills the two lists
	 * from each entry of the "data" array.
	 */
	private void loadFromGraph() {
		GraphRequest request = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(), 
				albumId +"/photos", 
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						JSONObject jsonObject = null;
						if (response != null) {
							jsonObject = response.getJSONObject();
						}
						if (jsonObject != null) {
							Log.d("PhotosFragment", jsonObject.toString());
							try {
								// Requires the paging.cursors object. If it or any listed key is
								// missing, a JSONException skips the whole page, including the
								// data below.
								JSONObject pagingJson = jsonObject.getJSONObject("paging").getJSONObject("cursors");
								String before = pagingJson.getString("before");
								nextPage = pagingJson.getString("after");
								// Equal cursors mean there is no further page, so nextPage is
								// cleared.
								if (nextPage.equals(before)) {
									nextPage = null;
								}
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								int len = jsonArray.length();
								// New lists replace the old ones rather than appending, so each
								// response shows only its own page.
								sources = new ArrayList<String>();
								pictures = new ArrayList<String>();
								for (int i = 0; i < len; i++) {
									JSONObject jObject = jsonArray.getJSONObject(i);
									sources.add(jObject.getString("source"));
									pictures.add(jObject.getString("picture"));
								}
								showPhotos();
							} catch (JSONException e) {
								Log.d("PhotosFragment", "JSONException");
							}
						} else {
							Log.d("PhotosFragment", "jsonObject is null");
						}
					} // end onCompleted()
		}); // end new callback

		// Setup GET query parameters
		Bundle params = new Bundle();
		// Asks only for the two fields read above, up to 50 photos per response.
		params.putString("fields", "picture,source");
		params.putString("limit", "50");
		request.setParameters(params);

		// Run the request asynchronously
		request.executeAsync();
	}
	
	/**
	 * Uses the application context for ServerApi. onError does nothing, so a failure leaves the
	 * grid as it was.
	 */
	private void loadFromServer() {
		ServerApi.PhotoUrlsListener listener = new ServerApi.PhotoUrlsListener() {

			@Override
			public void onLoaded(List<String> photoUrls, List<String> smallPhotoUrls) {
				// The listener's lists are used directly as sources and pictures.
				sources = photoUrls;
				pictures = smallPhotoUrls;
				// runOnUiThread makes showPhotos touch the RecyclerView on the main thread. The answer
				// may come after the fragment is detached, when there is no activity to post to.
				if (getActivity() != null) {
					getActivity().runOnUiThread(updateViewRunnable);
				}
			}

			@Override
			public void onError() {
			}
			
		};
		new ServerApi(getActivity().getApplicationContext(), listener).getGooglePhotoUrls(albumId);
	}
	
	Runnable updateViewRunnable = new Runnable() {
		@Override
		public void run() {
			showPhotos();
		}
	};
	
	/**
	 * A new adapter is created for each response instead of updating the old one.
	 */
	public void showPhotos() {
		photoAdapter = new PhotosAdapter(sources, pictures, count);
		recyclerView.setAdapter(photoAdapter);
		photoAdapter.notifyDataSetChanged();
	}

}
