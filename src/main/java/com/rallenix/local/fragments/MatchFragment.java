/*
 * Shows the user's list of opponents as a RecyclerView. The list starts from the copy cached in
 * PreferencesStore under the user's id, and ServerApi.getMatches replaces it with a fresh one.
 * Static fields carry visibility, the refresh request, the layout choice and the "only matches"
 * filter across recreated instances. updateLayoutManager is the single path that pushes opponents,
 * the filter and the layout into MatchesAdapter. EventBus registration follows page visibility: it
 * is added when the page is shown and removed when it is hidden or paused, and while registered,
 * an incoming message event reloads the cached list.
 */
package com.rallenix.local.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.MessageReceivedEvent;
import android.support.v7.NotificationHelper;
import de.greenrobot.event.EventBus;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.adapters.MatchesAdapter;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.MyApplication;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import java.util.ArrayList;

public class MatchFragment extends Fragment {
	
	/**
	 * Static, so the last visibility reported by the pager is still known to onResume and onPause
	 * of a recreated instance.
	 */
	private static boolean isVisible;
	// Static variables to preserve state across recreates
	public static boolean needsRefresh;
	/**
	 * Only read here: 0 picks gridLayoutManager, any other value picks linearLayoutManager, and
	 * the value is also passed to MatchesAdapter.
	 */
	private static int layoutType = 1; // 0 - grid layout, 1 - single column linear layout
	/**
	 * Shown by the sort menu icon and toggled by it. It is read from PreferencesStore in
	 * onCreateView and written back in onStop.
	 */
	private static boolean onlyMatches;
	/**
	 * Pairs each EventBus register(this) with exactly one unregister(this), so a repeated visibility change
	 * does not repeat either call.
	 */
	private boolean registered;
	
	/**
	 * Assigned by ButterKnife.bind in onCreateView and cleared by ButterKnife.unbind in
	 * onDestroyView, so they are null outside that view lifetime.
	 */
	@Bind(R.id.my_recycler_view) RecyclerView mRecyclerView;
	@Bind(R.id.tv_no_results) TextView tv_no_results;
	@Bind(R.id.progressBar) ProgressBar progressBar;
	
	private GridLayoutManager gridLayoutManager;
	private LinearLayoutManager linearLayoutManager;
	private RecyclerView.Adapter adapter;

	/**
	 * May be replaced by null from the cache or saved state; the code treats null as "nothing
	 * loaded yet" and shows the progress bar in that case.
	 */
	private ArrayList<Opponent> opponents = new ArrayList<Opponent>();
	private ObjectAnimator progressAnimator;
	private MenuItem sortMenuItem;
    /**
     * Counts failed getMatches calls for canRetry.
     */
    private int retryCount;
    private Person person;
	
	public static MatchFragment newInstance(int page_number) {
	    MatchFragment fragment = new MatchFragment();
	    Bundle args = new Bundle();
	    args.putInt("position", page_number);
	    fragment.setArguments(args);
	    return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log("ZAQ-MatchFragment", "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_match, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        
        // Credentials are loaded first because person.getId() keys the cached opponents and is
        // needed by every later load and save.
        person = new Person();
		PreferencesStore.loadCredentials(getActivity(), person);

		// On a fresh create, the cached list is shown at once and a server load starts. On a
		// recreate, the list saved in onSaveInstanceState is used and the progress bar is hidden.
		if (savedInstanceState == null) {
			// Load cached opponents
			opponents = PreferencesStore.loadOpponents(getActivity().getApplicationContext(), person.getId());
			loadMatches(false);
		} else {
			opponents = savedInstanceState.getParcelableArrayList("opponents");
			setLoading(false);
		}
		AppUtils.updateMailTabIcon(opponents);

        // Must be read before setupRecyclerView, which hands the filter to the new MatchesAdapter.
        onlyMatches = PreferencesStore.isOnlyMatches(getActivity().getApplicationContext());

        setupRecyclerView();

        return view;
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("opponents", opponents);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Both layout managers are built once, so updateLayoutManager can switch between them without
	 * creating new ones.
	 */
	private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		linearLayoutManager = new LinearLayoutManager(getActivity());
		
		adapter = new MatchesAdapter(opponents, getActivity(), layoutType, onlyMatches);
	    mRecyclerView.setAdapter(adapter);
	    updateLayoutManager();
    }
	
	/**
	 * Skips all work when the fragment has no activity, for example when a late callback arrives
	 * after detach.
	 */
	private void updateLayoutManager() {
		if (getActivity() != null) {
			((MatchesAdapter)adapter).swapData(opponents, onlyMatches, layoutType);
			if (layoutType == 0) {
				mRecyclerView.setLayoutManager(gridLayoutManager);
			} else {
				mRecyclerView.setLayoutManager(linearLayoutManager);
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		MatchFragment.isVisible = isVisibleToUser;
		// Each time the page becomes visible, it reloads the cache and refreshes the list before
		// deciding whether to load from the server. The pager may mark the page visible before its
		// view exists; onResume then loads and registers, as isVisible is already set.
		if(isVisibleToUser && getView() != null) {
			opponents = PreferencesStore.loadOpponents(getActivity().getApplicationContext(), person.getId());
			updateLayoutManager();
			
			if (registered == false) { 
				registered = true; 
				EventBus.getDefault().register(this); 
			}
			
			// UPDATE EMPTY STATE
			if (opponents != null) {
				updateEmptyState();
			}

			// RELOAD MATCHES IF NONE ARE CACHED OR A REFRESH WAS REQUESTED
			if ((opponents == null) || (needsRefresh == true)) {
				// Clearing the flag before loading makes each refresh request cause only one extra
				// server load.
				if (needsRefresh == true) {
					needsRefresh = false;
				}
				loadMatches(false);
			}

			cancelNotifications();
			
		} else {
			if (registered == true) { 
				registered = false; 
				EventBus.getDefault().unregister(this); 
			}
		}
		
		// MyApplication keeps this flag so updateUiRunnable can decide whether to refresh the
		// visible list or only the tab icon.
		MyApplication.setMatchFragmentVisible(isVisibleToUser);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.log("ZAQ-MatchFragment", "onResume()");
		opponents = PreferencesStore.loadOpponents(getActivity().getApplicationContext(), person.getId());
		AppUtils.updateMailTabIcon(opponents);
		updateLayoutManager();
		
		// While the page is visible, each resume starts a server load in addition to showing the
		// cache.
		if (isVisible) {
			loadMatches(false);
			cancelNotifications();
			MyApplication.setMatchFragmentVisible(true);
			if (registered == false) { 
				registered = true; 
				EventBus.getDefault().register(this); 
			}
		}
	}
	
	/**
	 * EventBus calls this on the main thread for each MessageReceivedEvent while the fragment is
	 * registered. It reloads the cached list and plays the notification sound.
	 */
	public void onEventMainThread(MessageReceivedEvent event) {
		opponents = PreferencesStore.loadOpponents(getActivity().getApplicationContext(), person.getId());
		updateLayoutManager();
	    AppUtils.playNotificationSound(getActivity()); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Registration only happens while the page is visible, so unregistering is tied to
		// isVisible as well.
		if (isVisible) {
			MyApplication.setMatchFragmentVisible(false);
			if (registered == true) { 
				registered = false; 
				EventBus.getDefault().unregister(this); 
			}
		}
	}
	
	@Override
	public void onStop() {
		// Persists the filter and the current list so the next onCreateView or onResume can start
		// from them.
		super.onStop();
		// SAVE ALL STATES
		PreferencesStore.setOnlyMatches(getActivity().getApplicationContext(), onlyMatches);
		PreferencesStore.saveOpponents(getActivity().getApplicationContext(), opponents, person.getId());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
    
	private void cancelNotifications() {
		new NotificationHelper(getActivity()).cancelNotifications();
	}
	
	/**
	 * Shows the progress bar only when there is no list to show. The callback ignores a null
	 * result; otherwise it stores the list, caches it, and posts a UI update only while the
	 * activity is alive and the fragment is added.
	 */
	private void loadMatches(final boolean playNotification) {

		if (opponents == null) {
			setLoading(true);
		} else {
			setLoading(false);
		}
		
		ServerApi.MatchesListener listener = new ServerApi.MatchesListener() {

			@Override
			public void onLoaded(ArrayList<Opponent> localOpponents) {
				if (localOpponents != null) {
					DebugLog.log("ZAQ-MatchFragment", "Got matches: "+ localOpponents.size());
				} else {
					DebugLog.log("ZAQ-MatchFragment", "Got matches: NULL");
					return;
				}

				// The field is updated even when the activity is gone; only caching and UI work
				// depend on the checks below.
				opponents = localOpponents;
				
				if ((getActivity() != null) && (!getActivity().isFinishing()) ) {
					PreferencesStore.saveOpponents(getActivity().getApplicationContext(), opponents, person.getId());

					if (playNotification == true) {
						DebugLog.log("ZAQ-MatchFragment", "loadMatchesFromDB#gotMatches - playNotif is true");
						AppUtils.playNotificationSound(getActivity());
					}
					
					if (isAdded()) {
						// Posted through runOnUiThread so the view changes in updateUiRunnable
						// happen on the main thread.
						getActivity().runOnUiThread(updateUiRunnable);
					}
				}
			}

			@Override
			public void onError() {
				// With retryCount at 0, the first and second errors retry and the third gives up,
				// so one load makes at most three requests.
				if (canRetry()) {
					loadMatches(playNotification);
				} else {
					// reset retry counter
					retryCount = 0;
					DebugLog.log("ZAQ-MatchFragment", "Got matches: Error");
				}
			}
		};
		
		new ServerApi(getActivity(), listener, person).getMatches();
	}
	
	private boolean canRetry() {
		// Pre-increments, so the returned value compares the new count: it returns true for counts
		// 1 and 2, and false from 3.
		return (++retryCount < 3);
	}
	
	private void setLoading(boolean loading) {
		if (loading == true) {
			progressBar.setVisibility(View.VISIBLE);
			// Animates progress from 1 to 100 over 3000 ms, then reverses, and repeats until
			// setLoading(false) cancels it.
			progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1, 100);
			progressAnimator.setDuration(3000);
			progressAnimator.setInterpolator(new DecelerateInterpolator());
			progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			progressAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			progressAnimator.start();
		} else {
			if (progressBar != null) progressBar.setVisibility(View.GONE);
			if (progressAnimator != null) progressAnimator.cancel();
		}
	}

	private Runnable updateUiRunnable = new Runnable() {
		@Override
		public void run() {
			setLoading(false);
			// When the page is hidden, only the tab icon is refreshed from the list and the view
			// is left alone.
			if ( MyApplication.isMatchFragmentVisible() == true ) {
				updateEmptyState();
			} else {
				AppUtils.updateMailTabIcon(opponents);
			}
		}
	};
	
	private void updateEmptyState() {
		// Also pushes the current list into the adapter before choosing between the empty text and
		// the list.
		updateLayoutManager();
		if ((opponents == null) || (opponents.size() == 0)) {
			tv_no_results.setVisibility(View.VISIBLE);
		}
		if ((opponents != null) && (opponents.size() > 0)) {
			if (tv_no_results != null) { 
				tv_no_results.setVisibility(View.GONE);
				AppUtils.updateMailTabIcon(opponents);
			}
		}
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.match, menu);
        sortMenuItem = menu.findItem(R.id.action_match_sort);
        // The icon mirrors the current filter state, which may already be set from preferences or
        // an earlier toggle.
        if (onlyMatches == true) {
        	sortMenuItem.setIcon(R.drawable.ic_action_likesort);
        } else {
        	sortMenuItem.setIcon(R.drawable.ic_action_notlikesort);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.action_match_sort:
				DebugLog.debug("MatchFragment", "action_match_sort");
				
				// make sure "empty" UI is not showing
				tv_no_results.setVisibility(View.GONE);
				
				if (onlyMatches == true) {
					onlyMatches = false;
					sortMenuItem.setIcon(R.drawable.ic_action_notlikesort);
				} else {
					onlyMatches = true;
					sortMenuItem.setIcon(R.drawable.ic_action_likesort);
				}
				// Sends the new filter to the adapter through swapData; the change is persisted
				// only in onStop.
				updateLayoutManager();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}
