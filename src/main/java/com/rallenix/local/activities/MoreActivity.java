/*
 * Shows another user's profile from the launching intent's extras: name and age, match percent,
 * distance, last-active time and about text. It also shows a photo pager with up to six
 * page-indicator radio buttons, and a question list paired with the opponent's answers, which are
 * fetched from the server. The user can send a message or open gifts, and either may also send a
 * like. When the screen was opened with the view_fragment flag, a menu offers like, dislike,
 * ignore and report. Like, dislike and ignore store a result in ViewFragment's static swipePending
 * and swipeDirection fields, then close the screen. Answers load asynchronously with up to three
 * attempts, and the list is rebuilt on the UI thread once they arrive.
 */
package com.rallenix.local.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.MessageSender;
import android.support.v7.app.AlertDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.activities.dialogs.ExplainsDialog;
import com.rallenix.local.activities.dialogs.GiftsDialog;
import com.rallenix.local.adapters.CountPagerAdapter;
import com.rallenix.local.adapters.QuestionsAdapter;
import com.rallenix.local.fragments.MatchFragment;
import com.rallenix.local.fragments.ViewFragment;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

public class MoreActivity extends AppCompatActivity {

    /**
     * Static, so it outlives the instance. It is only assigned when extras are present, so an
     * instance opened without extras keeps the previous value.
     */
    private static boolean fromMatch;
    @Bind(R.id.my_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.tv_name_age)
    TextView tv_name_age;
    @Bind(R.id.tv_about)
    TextView tv_about;
    @Bind(R.id.land_dist)
    TextView tv_distance;
    @Bind(R.id.land_time)
    TextView tv_was_online;
    @Bind(R.id.land_match)
    TextView tv_match_percent;
    @Bind(R.id.btn_present)
    ImageView btn_present;
    @Bind(R.id.btn_send_msg)
    ImageView btn_send;
    @Bind(R.id.et_msg_main)
    EditText et_msg;
    /**
     * Signed-in user's credentials, loaded from preferences in onCreate. Every ServerApi and
     * MessageSender call here uses them.
     */
    private Person person;
    /**
     * Six page indicators for the photo pager. Both updateRadioButtons and onPageSelected assume
     * no more than six pages.
     */
    private RadioButton[] radioButtons;
    /**
     * Page count read from PreferencesStore, raised to 1 when zero so the pager always has a page.
     */
    private int photoCount;
    private LinearLayoutManager layoutManager;
    private String[] questions;
    private Opponent opponent;
    /**
     * Set from the view_fragment extra. It decides whether the options menu is inflated.
     */
    private boolean fromViewFragment;
    /**
     * Null until loadAnswers succeeds. It is written in the listener callback and read by
     * refreshTask on the UI thread.
     */
    private int[] answers;
    /**
     * Failed attempts in the current load, reset to 0 on success and after giving up.
     */
    private int retryCount;
    /**
     * Rebuilds the question list only once answers have arrived and are non-empty. An empty result
     * keeps the list built with null answers.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (answers != null && answers.length > 0) {
                populateQuestions();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        ButterKnife.bind(this);

        // Order matters here. Credentials must be in person before loadAnswers, and extras must be
        // read before fillProfile and before the photo count is taken. The radio buttons must
        // exist before setupPhotoPager touches them, and the layout manager before refreshTask
        // runs.
        setupToolbar();
        loadQuestions();

        person = new Person();
        PreferencesStore.loadCredentials(getApplicationContext(), person);

        readIntentExtras();

        setupButtons();

        fillProfile();

        setupPhotoPager();

        setupRecyclerView();
        loadAnswers();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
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

    private void loadQuestions() {
        questions = getResources().getStringArray(R.array.questions);
    }

    private void readIntentExtras() {
        // A fresh Opponent is created even without extras, so the later calls always have an
        // object to read.
        opponent = new Opponent();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            opponent.setId(bundle.getString("fb_id"));
            opponent.setFirstName(bundle.getString("fname"));
            opponent.setAge(bundle.getString("age"));
            opponent.setAbout(bundle.getString("about"));
            opponent.setPhotoUrls(bundle.getStringArray("photos_url"));
            opponent.setDistance(bundle.getString("distance"));
            opponent.setLastActive(bundle.getString("wasonline"));
            opponent.setQuizMatch(bundle.getString("match_percent"));
            fromViewFragment = bundle.getBoolean("view_fragment");

            // Stores the opponent's photos in preferences. setupPhotoPager later takes its page
            // count from PreferencesStore rather than from the extras.
            PreferencesStore.saveTempPhotos(getApplicationContext(), opponent);
            // Missing match extra defaults to false, so messages go through sendText and likes may
            // be sent.
            fromMatch = bundle.getBoolean("match", false);
        }
    }

    private void setupButtons() {
        radioButtons = new RadioButton[6];
        radioButtons[0] = (RadioButton) findViewById(R.id.rBtn1);
        radioButtons[1] = (RadioButton) findViewById(R.id.rBtn2);
        radioButtons[2] = (RadioButton) findViewById(R.id.rBtn3);
        radioButtons[3] = (RadioButton) findViewById(R.id.rBtn4);
        radioButtons[4] = (RadioButton) findViewById(R.id.rBtn5);
        radioButtons[5] = (RadioButton) findViewById(R.id.rBtn6);


        // Only the keyboard's send action sends and is consumed by returning true. Other actions
        // return false and keep their default handling.
        et_msg.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    handled = true;
                    sendMessage();
                }
                return handled;
            }
        });

        // One listener is shared by the present button, the send button and three info rows, and
        // it dispatches on the clicked view's id.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.btn_present:

                        openGifts();
                        break;

                    case R.id.btn_send_msg:
                        sendMessage();
                        break;

                    // All three rows open the same ExplainsDialog.
                    case R.id.lin1:
                    case R.id.lin2:
                    case R.id.lin3:
                        startActivity(new Intent(MoreActivity.this, ExplainsDialog.class));
                        break;
                }
            }
        };

        btn_present.setOnClickListener(clickListener);
        btn_send.setOnClickListener(clickListener);
        findViewById(R.id.lin1).setOnClickListener(clickListener);
        findViewById(R.id.lin2).setOnClickListener(clickListener);
        findViewById(R.id.lin3).setOnClickListener(clickListener);
    }

    private void fillProfile() {
        // With no extras, name and age show as the literal text null.
        tv_name_age.setText(opponent.getFirstName() + ", " + opponent.getAge());
        tv_match_percent.setText(AppUtils.formatScorePercent(opponent.getQuizMatch()));

        // Distance is only formatted when the string has at least two characters. Otherwise
        // tv_distance keeps its layout text.
        if (opponent.getDistance().length() > 1) {

            // The distance unit comes from the stored notification settings, not from the
            // opponent.
            Person p = PreferencesStore.loadNotificationSettings(this);
            tv_distance.setText(AppUtils.formatDistance(opponent.getDistance(), p.getDistanceUnit(), 1000000));
        }

        // Same two-character threshold as distance. Shorter values clear the field instead of
        // leaving layout text.
        if (opponent.getLastActive().length() > 1) {
            String agoText = AppUtils.getTimeAgo(opponent.getLastActive());
            tv_was_online.setText(agoText);
        } else {
            tv_was_online.setText("");
        }

        // Hides the about view when the text is null, empty or the literal string null.
        if (opponent.getAbout() != null && opponent.getAbout().length() > 0 && !opponent.getAbout().equals("null")) {
            tv_about.setText(opponent.getAbout());
        } else {
            tv_about.setVisibility(View.GONE);
        }
    }

    private void setupPhotoPager() {
        photoCount = PreferencesStore.getTempPhotoCount(getApplicationContext());
        DebugLog.log("ZAQ-MoreActivity", "num_of_photos: " + photoCount);

        // Zero stored photos still gives a one-page pager, and updateRadioButtons then leaves the
        // indicators untouched.
        if (photoCount == 0) {
            photoCount = 1;
        }

        updateRadioButtons();

        CountPagerAdapter fragmentsAdapter = new CountPagerAdapter(getSupportFragmentManager(), photoCount);
        ViewPager pager = (ViewPager) this.findViewById(R.id.image_view_pager);
        // Keeps up to three pages on each side of the current one alive, so nearby photos are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(fragmentsAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i > 0) {
                    radioButtons[i - 1].setChecked(false);
                }

                if (i < 5) {
                    radioButtons[i + 1].setChecked(false);
                }

                radioButtons[i].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
    }

    /**
     * Acts only for two or more photos. For photoCount 3, buttons 0 to 2 become visible, 3 to 5
     * are hidden, and button 0 is checked. With one photo, the buttons keep their layout state.
     */
    private void updateRadioButtons() {
        if (photoCount > 1) {
            for (int i = 0; i < photoCount; i++) {
                radioButtons[i].setVisibility(View.VISIBLE);
                radioButtons[i].setChecked(false);
            }

            for (int i = photoCount; i < 6; i++) {
                radioButtons[i].setVisibility(View.GONE);
            }

            radioButtons[0].setChecked(true);
        }
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        layoutManager = new LinearLayoutManager(this);
        // First build runs with answers still null. refreshTask rebuilds the list after loadAnswers
        // succeeds.
        populateQuestions();
    }

    /**
     * Builds a new adapter from the current questions and answers, and reuses the same layout
     * manager each time. A rebuild therefore replaces the list rather than updating it in place.
     */
    private void populateQuestions() {
        QuestionsAdapter adapter = new QuestionsAdapter(questions, answers);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void loadAnswers() {
        ServerApi.AnswersListener listener = new ServerApi.AnswersListener() {
            @Override
            public void onLoaded(int[] loadedAnswers) {
                retryCount = 0;
                answers = loadedAnswers;

                runOnUiThread(refreshTask);
            }

            @Override
            public void onError() {
                // A retry calls loadAnswers again, which builds a new listener and a new ServerApi
                // for that attempt.
                if (canRetry()) {
                    loadAnswers();
                } else {
                    retryCount = 0;
                    DebugLog.log("ZAQ-MoreActivity", "After third try stop");
                }
            }
        };

        // Requests the opponent's answers, identified by the id from the extras, on behalf of the
        // signed-in person.
        ServerApi api = new ServerApi(getApplicationContext(), listener, person, opponent.getId());
        api.getAnswers();

    }

    /**
     * Increments before comparing. The first and second failures give 1 and 2, so the load is
     * retried. The third failure gives 3, which ends the load. That makes three attempts in total.
     */
    private boolean canRetry() {
        retryCount++;
        return retryCount < 3;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without the view_fragment flag nothing is inflated. Returning true still lets the menu
        // be shown, but it is empty.
        if (fromViewFragment) {
            getMenuInflater().inflate(R.menu.more, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_ignore_list:
                openIgnoreList();
                break;

            case R.id.action_dislike:
                // Dislike sets swipeDirection 0 and like sets 2, then the screen finishes.
                // Returning true keeps the superclass from handling the item.
                ViewFragment.swipePending = true;
                ViewFragment.swipeDirection = 0;
                finish();
                return true;

            case R.id.action_ignore:
                showIgnoreReportDialog(0);
                break;

            case R.id.action_report:
                showIgnoreReportDialog(1);
                break;

            case R.id.action_like:
                ViewFragment.swipePending = true;
                ViewFragment.swipeDirection = 2;
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openIgnoreList() {
        startActivity(new Intent(this, IgnoreListActivity.class));
    }

    /**
     * Type 0 is ignore and type 1 is report. Both confirm through the same ignore-list call and
     * differ only in the toast text.
     */
    private void showIgnoreReportDialog(final int type) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(getResources().getString(R.string.dialog_logout_text));

        dlgAlert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addToIgnoreList();

                if (type == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.zadd_ignore), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.zadd_report), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The cancel listener does nothing, and the dialog simply closes.
        dlgAlert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = dlgAlert.create();
        alert.show();
    }

    private void addToIgnoreList() {

        // Success needs no action. On failure, the ignore request is handed to queueIgnore on a
        // listener-less ServerApi.
        ServerApi.ResultListener listener = new ServerApi.ResultListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                DebugLog.log("ZAQ-MoreActivity", "addToIgnoreList#onError()");
                ServerApi api = new ServerApi(getApplicationContext(), person);
                api.queueIgnore(opponent.getId());

            }
        };

        // One ServerApi sends both the ignore request and a rating of 0 for the opponent.
        ServerApi api = new ServerApi(getApplicationContext(), listener, person);
        api.addIgnore(opponent.getId());
        api.rateUser(0, opponent.getId());

        // Direction 6 is stored for ViewFragment, then the screen is left at once. The server
        // callbacks may therefore arrive after the activity is closing.
        ViewFragment.swipePending = true;
        ViewFragment.swipeDirection = 6;

        onBackPressed();
    }

    private void sendMessage() {

        // Sets MatchFragment's static needsRefresh flag before sending, then hides the keyboard.
        MatchFragment.needsRefresh = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);

        MessageSender task = new MessageSender(this);
        MessageSender.MessageCallback callback = new MessageSender.MessageCallback() {
            @Override
            public void onSent(boolean success) {
                // Clears the input whether or not the send succeeded. The text was already read
                // when the send started.
                et_msg.setText("");

                // Sends a like only outside the match flow, and only while the stored flag
                // for this opponent is unset.
                if (!fromMatch && !PreferencesStore.getFlag(getApplicationContext(), opponent.getId())) {
                    sendLikeRequest();
                }
            }
        };

        // In the match flow, sendTextWithoutCheck is used instead of sendText.
        if (!fromMatch) {
            task.sendText(et_msg.getText().toString(), person, opponent, callback);
        } else {
            task.sendTextWithoutCheck(et_msg.getText().toString(), person, opponent, callback);
        }
    }

    private void openGifts() {
        MatchFragment.needsRefresh = true;

        // Same like rule as after sending a message.
        if (!fromMatch && !PreferencesStore.getFlag(getApplicationContext(), opponent.getId())) {
            sendLikeRequest();
        }

        // Passes the user's id and key plus the opponent's name and id to GiftsDialog, with
        // view_fragment forced to false.
        Intent intent = new Intent(this, GiftsDialog.class);
        intent.putExtra("fb_id", person.getId());
        intent.putExtra("key", person.getKey());
        intent.putExtra("fname", opponent.getFirstName());
        intent.putExtra("oponent_id", opponent.getId());
        intent.putExtra("view_fragment", false);
        startActivity(intent);
    }

    /**
     * Rates the opponent with value 2 through a ServerApi that has no result listener, so failures
     * are not reported here.
     */
    private void sendLikeRequest() {
        ServerApi api = new ServerApi(getApplicationContext(), person);
        api.rateUser(2, opponent.getId());
    }


}
