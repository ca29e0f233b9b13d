/*
 * Shows the user's ignore list in a RecyclerView, either restored from saved state or fetched from
 * the server. onCreate binds the views and sets up the toolbar and the list. If there is no
 * restored list, it starts a looping progress animation and requests the list through ServerApi,
 * using credentials loaded into a Person. The listener either stores the received opponents or
 * retries, and when loading ends it posts updateViewRunnable. That runnable stops the progress
 * display and shows either a new adapter or the empty-list message.
 */
package com.rallenix.local.activities;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.adapters.IgnoreListAdapter;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import java.util.ArrayList;
import java.util.Arrays;

public class IgnoreListActivity extends AppCompatActivity {
    /**
     * Kept so a later showProgress(false) can cancel the infinite animation.
     */
    private ObjectAnimator animator;
    /**
     * Counts failed requests; it is reset to zero when onError gives up.
     */
    private int retryCount;
    private ArrayList<Opponent> opponents;
    @Bind(R.id.tv_no_ignores)
    TextView tv_no_ignores;
    @Bind(R.id.my_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    private Runnable updateViewRunnable = new Runnable() {
        @Override
        public void run() {
            showProgress(false);
            // A null list and an empty list both lead to the no-ignores message.
            if (opponents != null && opponents.size() > 0)
            {
                updateAdapter();
                tv_no_ignores.setVisibility(View.GONE);
            }else{
                tv_no_ignores.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        ButterKnife.bind(this);
        setupToolbar();
        setupRecyclerView();
        // If the saved bundle held a null list, opponents stays null and the next check starts a
        // fresh load.
        if (savedInstanceState != null) {
            opponents = savedInstanceState.getParcelableArrayList("opponents");
            showProgress(false);
        }
        if (opponents == null) {
            showProgress(true);
            loadIgnoreList();
        }else{
            updateAdapter();
        }
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // This runs before the list is restored or loaded, so the adapter gets opponents as it
        // then stands. updateAdapter later puts in a new adapter.
        IgnoreListAdapter mIgnoreListAdapter = new IgnoreListAdapter(opponents, getApplicationContext());
        mRecyclerView.setAdapter(mIgnoreListAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list is saved even when it is null, and a null list makes the restored instance load
        // again.
        outState.putParcelableArrayList("opponents",opponents);
        super.onSaveInstanceState(outState);
    }

    private void showProgress(final boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            // Animates progress from 1 to 100 over 2000 ms, then runs back down in reverse,
            // repeating until cancelled. Each call replaces the earlier animator.
            animator = ObjectAnimator.ofInt (progressBar, "progress", 1, 100);
            animator.setDuration(2000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.start();
        }else{
            progressBar.setVisibility(View.GONE);
            if(animator != null)
                animator.cancel();
        }
    }
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.return_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void loadIgnoreList(){
        final Person person = new Person();
        PreferencesStore.loadCredentials(getApplicationContext(), person);
        ServerApi.OpponentsListener opponentsListener = new ServerApi.OpponentsListener() {
            @Override
            public void onLoaded(Opponent[] opponentsArray) {
                // A null array leaves opponents unchanged, so the screen shows whatever was loaded
                // before, or the empty message.
                if (opponentsArray !=null){
                    DebugLog.log("ZAQ-IgnoreListActivity", "Got ignore list: "+opponentsArray.length);
                    opponents = new ArrayList<>(Arrays.asList(opponentsArray));
                }
                // runOnUiThread makes the view changes run on the UI thread, whichever thread
                // delivers this callback.
                runOnUiThread(updateViewRunnable);
            }
            @Override
            public void onError() {
                // Each retry is a fresh request. After the last failure the counter resets so a
                // later load starts over, and the view update ends the loading state.
                if (hasRetriesLeft())
                    loadIgnoreList();
                else {
                    retryCount = 0;
                    runOnUiThread(updateViewRunnable);
                }
            }
        };
        // A retry from onError comes back through here, so it builds a new ServerApi with freshly
        // loaded credentials.
        ServerApi serverApi = new ServerApi(getApplicationContext(), opponentsListener, person);
        serverApi.getIgnoreList();
    }

    // Allows up to three attempts in total before giving up
    private boolean hasRetriesLeft(){
        retryCount++;
        return retryCount < 3;
    }

    private void updateAdapter() {
        // A fresh adapter is built from the current opponents list instead of updating the old
        // one.
        IgnoreListAdapter mIgnoreListAdapter = new IgnoreListAdapter(opponents, getApplicationContext());
        mRecyclerView.setAdapter(mIgnoreListAdapter);
    }

}
