/*
 * Shows the user's own profile: a pager of photos with radio-button page indicators, the name and
 * age, an editable about text and a list of questions with the user's answers. onCreate loads a
 * Person with photos and credentials and shows the list at once. It replaces the list's adapter
 * when ServerApi delivers the answers, and retries a failed fetch. While editing, the about text
 * is only kept in p; onStop saves it and sends the images. Back goes to MainActivity, and the edit
 * menu item goes to EditUserActivity.
 */
package com.rallenix.local.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.adapters.MatchesPagerAdapter;
import com.rallenix.local.adapters.QuestionsAdapter2;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;

/**
 * A screen that shows user pictures questions and allows modification of the information.
 */
public class UserActivity extends AppCompatActivity {

    @Bind(R.id.my_recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.tv_name_age) TextView tv_name_age;
    @Bind(R.id.tv_about) EditText et_about;
    @Bind(R.id.scrollView) ScrollView scrollView;
    @Bind(R.id.btn_edit_about) ImageView btnEdit;
    /**
     * One indicator per photo page, with indexes 0 to 5 matching the pager positions; filled by
     * findPageIndicators.
     */
    private RadioButton[] pageIndicators = new RadioButton[6];

    private String[] questions;  // Texts of the questions
    private int[] answers;       // User answers to questions
    private int photoCount;      // Number of photos
    /**
     * Counts failed answer fetches so far; reset to 0 on success and when retrying stops.
     */
    private int retryCount;
    /**
     * Photos plus credentials loaded in onCreate. saveAbout writes into it, and onStop saves and
     * sends from it.
     */
    private Person p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);
        setupToolbar();
        findPageIndicators();
        setupAboutEditing();
        DebugLog.log("ZAQ-UserActivity", "onCreate(), getUserPhotosAndAbout");
        // The photo data and the credentials go into one Person. fetchAnswers relies on p and
        // p.getId(), so this must run before it.
        p = PreferencesStore.loadPersonPhotos(getApplicationContext());
        PreferencesStore.loadCredentials(getApplicationContext(), p);

        questions = getResources().getStringArray(R.array.questions);
        // The list is created before the answers arrive, so the first adapter gets answers that
        // are still null.
        setupRecycler();
        fetchAnswers();

        // Must be read before setupPager, which raises 0 to 1, and before showPageIndicators.
        photoCount = PreferencesStore.getPhotoCount(getApplicationContext());
        setupPager();
        showPersonInfo();
        showPageIndicators();
        scrollView.smoothScrollTo(0,0);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.return_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    private void findPageIndicators() {
        pageIndicators[0] = (RadioButton) findViewById(R.id.rBtn1);
        pageIndicators[1] = (RadioButton) findViewById(R.id.rBtn2);
        pageIndicators[2] = (RadioButton) findViewById(R.id.rBtn3);
        pageIndicators[3] = (RadioButton) findViewById(R.id.rBtn4);
        pageIndicators[4] = (RadioButton) findViewById(R.id.rBtn5);
        pageIndicators[5] = (RadioButton) findViewById(R.id.rBtn6);
    }

    /**
     * Tapping the edit icon or the text itself makes the text editable, and the IME send action
     * saves it. Returning false for other actions leaves them to the default handling.
     */
    private void setupAboutEditing() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_edit_about:
                        setAboutEditable(true, et_about);
                        break;
                }
            }
        };
        btnEdit.setOnClickListener(onClickListener);
        et_about.setOnClickListener(onClickListener);

        et_about.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    handled = true;
                    saveAbout();
                }
                return handled;
            }
        });
    }

    /**
     * Focusable and enabled are set before requestFocus, since a disabled or non-focusable view
     * does not take focus.
     */
    private void setAboutEditable(boolean editable, EditText editText) {
        if (editable) {
            editText.setFocusable(true);
            editText.setEnabled(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
        else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setEnabled(false);
        }
    }

    /**
     * Only updates p in memory; the text reaches storage through PreferencesStore.saveAbout in
     * onStop.
     */
    private void saveAbout() {
        setAboutEditable(false, et_about);
        scrollView.smoothScrollTo(0, 0);
        p.setAbout(et_about.getText().toString());
    }

    /**
     * Set up pager for displaying user pictures.
     */
    private void setupPager() {
        // With no photos one page is still shown.
        if (photoCount == 0) photoCount = 1;
        MatchesPagerAdapter adapterViewPager = new MatchesPagerAdapter(getSupportFragmentManager(), photoCount);
        ViewPager imagePager = (ViewPager) findViewById(R.id.image_view_pager);
        // Five pages on each side stay alive, so all six photo pages are kept loaded.
        imagePager.setOffscreenPageLimit(5);
        imagePager.setAdapter(adapterViewPager);
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Clears only the neighbours of the new page, which covers a swipe by one page:
                // position 0 clears index 1, position 5 clears index 4, and a middle position such
                // as 2 clears 1 and 3 before checking itself.
                if (position>0) pageIndicators[position -1].setChecked(false);
                if (position<5) pageIndicators[position +1].setChecked(false);
                pageIndicators[position].setChecked(true);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * With one photo the indicators keep their layout state. For photoCount 3, indexes 0 to 2 are
     * shown and unchecked, 3 to 5 are hidden, and index 0 is checked for the first page.
     */
    private void showPageIndicators() {
        if (photoCount>1) {           // Show only with more than 1 photo
            for (int i=0;i<photoCount;i++) {
                pageIndicators[i].setVisibility(View.VISIBLE);
                pageIndicators[i].setChecked(false);
            }
            for (int i=photoCount;i<6;i++) {        // Hide indicators for missing pictures
                pageIndicators[i].setVisibility(View.GONE);
            }
            pageIndicators[0].setChecked(true);
        }
    }

    private void showPersonInfo() {
        // Reads its own Person from PreferencesStore; this local one shadows the field p.
        Person p = PreferencesStore.getPerson(getApplicationContext());
        // getAbout() must not be null here. The literal text "null" is treated like an empty
        // description and shows the hint.
        if (p.getAbout().length() > 0 && !p.getAbout().equals("null") ) {
            et_about.setText(p.getAbout());
        }
        else {
            et_about.setHint(getResources().getString(R.string.user_about));
        }
        tv_name_age.setText(p.getFirstName() + ", " + p.getAge());
    }

    /**
     * A vertical linear list with a fixed size; the adapter is set through refreshAdapter.
     */
    private void setupRecycler() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        refreshAdapter();
    }

    /**
     * Update answers adapter in UI thread.
     */
    private void refreshAdapter() {
        // A new adapter is built from the current questions and answers each time instead of
        // updating the old one.
        QuestionsAdapter2 mAdapter = new QuestionsAdapter2(questions, answers, getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Posted to the UI thread when the answers have been received.
     */
    private Runnable refreshAnswersTask = new Runnable() {
        @Override
        public void run() {
            // A null or empty answer array keeps the adapter already set.
            if (answers != null && answers.length>0) refreshAdapter();
        }
    };

    /**
     * onLoaded stores the answers and posts refreshAnswersTask with runOnUiThread, since the
     * adapter must be changed on the UI thread. onError asks shouldRetry and, while it allows,
     * starts a whole new request.
     */
    private void fetchAnswers() {
        ServerApi.AnswersListener answersListener = new ServerApi.AnswersListener() {
            @Override
            public void onLoaded(int[] answers) {
                retryCount=0;
                UserActivity.this.answers = answers;
                runOnUiThread(refreshAnswersTask);
            }

            @Override
            public void onError() {
                if (shouldRetry()) {
                    fetchAnswers();
                }
                else {
                    retryCount=0;
                    DebugLog.log("ZAQ-UserActivity", "After third try stop");
                }
            }
        };

        // p.getId() selects whose answers are fetched.
        new ServerApi(getApplicationContext(), answersListener, p, p.getId()).getAnswers();

    }

    /**
     * Pre-increments retryCount: the first error gives 1 and the second gives 2, both below 3, so
     * they retry; the third error gives 3 and stops, so there are at most three requests in a row.
     */
    private boolean shouldRetry() {
        if (++retryCount<3) {
            return true;
        }
        else return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user, menu);
        return true;
    }

    /**
     * The edit item finishes this screen and opens EditUserActivity; every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean returnValue;
        switch (id) {
            case R.id.action_edit:
                finish();
                DebugLog.debug("UserActivity", "Menu - EditUserActivity");
                Intent intent = new Intent(this, EditUserActivity.class);
                startActivity(intent);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Finishes and starts MainActivity with CLEAR_TOP, which removes any activities above an
     * existing MainActivity in the task.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Runs each time the screen is stopped, also after finish, and always saves the about text and
     * calls sendImages, whether or not anything changed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.log("ZAQ-UserActivity", "onStop()");
        PreferencesStore.saveAbout(this, p);
        ServerApi api = new ServerApi(getApplicationContext(), p);
        api.sendImages();
    }

}
