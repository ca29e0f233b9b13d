/*
 * Runs a one-to-one chat screen with a single opponent, whose id, name, age, image, gift and match
 * state come from the launching intent. Messages are first shown from a locally stored copy, then
 * replaced by server history fetched in pages of 100, and older pages are prepended as the user
 * scrolls up. While the activity is started, incoming messages arrive as EventBus events: those
 * from the current opponent are appended, and others may raise a notification. Typed text is
 * posted to the bus, appended locally and sent to the server, then flagged delivered on success or
 * queued on failure. Static flags let other components request a reload or a pending message
 * before the next onResume.
 */
package com.rallenix.local.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.activities.dialogs.GiftAnimation;
import com.rallenix.local.activities.dialogs.GiftsDialog;
import com.rallenix.local.adapters.ChatAdapter;
import com.rallenix.local.fragments.MatchFragment;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.MyApplication;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Msg;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;
import com.rallenix.local.services.ChatService;

import android.support.v7.MessageReceivedEvent;
import android.support.v7.SendMessageEvent;
import com.rallenix.local.services.ChatConnection;
import android.support.v7.NotificationHelper;
import com.squareup.picasso.Picasso;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChatActivity extends AppCompatActivity {

    private static final String LOG_TAG = "ZAQ-ChatActivity";

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.btn_send) ImageView btn_send;
    @Bind(R.id.btn_present) ImageView btn_send_present;
    @Bind(R.id.my_recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.progressBar) ProgressBar progressBar;
    @Bind(R.id.et_msg) EditText et_msg;
    @Bind(R.id.toolbar_img) ImageView toolbar_icon;
    @Bind(R.id.toolbar_tv) TextView tv_name;

    /**
     * Always a ChatAdapter, and several methods cast it to reach todayShown, setMessages and
     * prependMessages.
     */
    private RecyclerView.Adapter messageAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Built in onCreate from the stored notification settings and then filled with the full stored
     * profile; its id keys every stored-message and opponent lookup in this class.
     */
    private Person currentPerson;
    private String opponentId;
    private String opponentName;
    private String opponentAge;
    private String opponentImage;
    /**
     * Passed to AppUtils.getLargeIconRes to choose the animation icon; set from the intent extra
     * or from the digits of an incoming gift message.
     */
    private int giftId;
    private boolean showNewGift;
    private boolean showNoTitle;
    /**
     * Set by showMatchStatus and consumed once by onPrepareOptionsMenu, which covers the case
     * where the menu did not exist yet when the status was decided.
     */
    private boolean showLikeIcon;
    /**
     * Becomes true once a history page returns fewer than 100 messages or none, which stops the
     * scroll listener from asking for more pages.
     */
    private boolean allHistoryLoaded;
    /**
     * Set by a fresh loadChat so that the onResume that follows does not reload the stored
     * messages a second time; that onResume clears it again.
     */
    private boolean skipResume;
    /**
     * Once true, showMatchStatus adds no further no-match status rows.
     */
    private boolean likeSent;
    private boolean isMatch;

    private MenuItem likeMenuItem;

    private ObjectAnimator progressAnimator;
    /**
     * Retry counters used by canRetry: slot 0 for the profile fetch in openMoreActivity and slot 2
     * for history loading.
     */
    private int[] retryCounts = new int[3];
    /**
     * Page number of the next history request; page 1 replaces the shown list, and higher pages
     * are prepended above it.
     */
    private int historyPage = 1;
    /**
     * Text of the most recent message the server accepted; markLastSentDelivered flags rows with
     * this text as sent.
     */
    private String lastSentText;

    public static boolean senderIsMatch;
    /**
     * needsReload and pendingMessage are static so code outside this instance can set them;
     * onResume checks each one and resets it after acting on it.
     */
    public static boolean needsReload;
    public static String pendingMessage;
    /**
     * Keeps the scroll listener from starting overlapping history requests; loadHistory sets it,
     * and onCreate, onEmpty and exhausted history retries clear it.
     */
    public static boolean isLoading;
    /**
     * Static, so the two-second guard on opening the profile holds across instances of this
     * activity.
     */
    private static long lastClickTime = 0;

    /**
     * Backs the adapter and is replaced wholesale by stored or server data, so each replacement
     * must reach the adapter through refreshMessages.
     */
    private ArrayList<Msg> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Must follow setContentView so the views exist; setupListeners and setupRecycler below
        // rely on the bound fields.
        ButterKnife.bind(this);
        currentPerson = PreferencesStore.loadNotificationSettings(getApplicationContext());
        PreferencesStore.loadPersonFull(getApplicationContext(), currentPerson);
        setupListeners();
        // With null, loadExtras reads the extras of the launching intent.
        loadExtras(null);
        // isLoading is static and can still hold a value from an earlier instance, so it is reset
        // before the first history request.
        isLoading = false;
        setupRecycler();
        // Passing the saved state lets loadChat restore the parcelled list instead of fetching it
        // again.
        loadChat(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.log(LOG_TAG, "================ onNewIntent =================");
        // setIntent makes later getIntent calls return the new intent and its opponent.
        setIntent(intent);
        messages = null;
        // Paging and the end-of-history flag restart because the new intent can name a different
        // opponent.
        historyPage = 1;
        allHistoryLoaded = false;
        loadExtras(intent);
        // A new adapter is built so that it carries the new opponent image.
        setupRecycler();
        loadChat(null);
    }

    /**
     * On a fresh start it shows any pending gift animation, shows the stored messages and requests
     * history page 1, and the progress bar appears only when nothing was stored. On a restored
     * start it reuses the parcelled list and makes no server request.
     */
    private void loadChat(Bundle savedInstanceState) {
        setupToolbar();
        if(savedInstanceState == null) {
            skipResume = true;
            needsReload = false;
            if(showNewGift) {
                showGiftAnimation();
            }
            messages = PreferencesStore.loadMessages(getApplicationContext(),
                    currentPerson.getId(), opponentId, 30);
            refreshMessages();
            loadHistory(historyPage);
            if(messages.size() < 1) {
                showProgress(true);
            }
        } else {
            messages = savedInstanceState.getParcelableArrayList("msg");
            refreshMessages();
            showProgress(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log(LOG_TAG, "onResume()");
        // Clears the shown notifications, since the chat is now in front.
        clearNotifications();
        // Skipped right after a fresh loadChat, which already loaded the stored list; on any later
        // resume the stored copy is reloaded and paging goes back to page 1.
        if(!skipResume) {
            DebugLog.log(LOG_TAG, "onResume() - getChat for opponent id: " + opponentId);
            messages = PreferencesStore.loadMessages(getApplicationContext(),
                    currentPerson.getId(), opponentId, 30);
            historyPage = 1;
            refreshMessages();
        } else {
            skipResume = false;
        }
        // A pending message set elsewhere is appended as already sent and then reset to an empty
        // string, so it is shown only once.
        if(pendingMessage != null && pendingMessage.length() > 0) {
            addMessage(currentPerson.getId(), pendingMessage,
                    AppUtils.getCurrentUtcTimestamp(getApplicationContext()), true);
            pendingMessage = "";
        }
        // The flag is cleared before loadHistory, so each time it is set it causes exactly one
        // page-1 request.
        if(needsReload) {
            needsReload = false;
            historyPage = 1;
            loadHistory(historyPage);
        }
        MyApplication.chatActivityResumed();
    }

    private void loadExtras(Intent intent) {
        Bundle b;
        // onNewIntent passes its intent, which it also sets, so a recreated activity reads the same
        // opponent. When extras are missing, the previous opponent fields are kept.
        if(intent == null) {
            b = getIntent().getExtras();
        } else {
            b = intent.getExtras();
        }
        if (b != null) {
            opponentId = b.getString("fb_id");
            DebugLog.log(LOG_TAG, "loadDataFrommBundle, Opponent id:" + opponentId);
            opponentImage = b.getString("img");
            opponentName = b.getString("name");
            opponentAge = b.getString("age");
            // When these keys are absent the defaults apply: no gift animation, gift 0 and not
            // matched.
            showNewGift = b.getBoolean("show_new_gift", false);
            giftId = b.getInt("gift", 0);
            isMatch = b.getBoolean("match", false);
            DebugLog.log(LOG_TAG, "match: " + isMatch);
        }
    }

    /**
     * The small default avatar is picked by the gender the current person searches for. It serves
     * as the placeholder while the URL loads, or as the image itself when the URL is null or 10
     * characters or shorter.
     */
    private void setupToolbar() {
        int defaultImage;
        if (currentPerson.isSearchingMale()) {
            defaultImage = R.drawable.man_small;
        } else {
            defaultImage = R.drawable.women_small;
        }
        if (opponentImage != null && opponentImage.length() > 10) {
            Picasso.with(this).load(opponentImage)
                    .placeholder(defaultImage).into(toolbar_icon);
        } else {
            toolbar_icon.setImageResource(defaultImage);
        }

        tv_name.setText(opponentName + ", " + opponentAge);
        if (toolbar != null) {
            // The navigation arrow routes to onBackPressed, so it also marks messages seen and
            // uses the same exit logic.
            this.setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.return_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatActivity.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Wires up the keyboard send action, the send and gift buttons, the toolbar name and image,
     * and scroll-to-bottom reactions on the message field.
     */
    private void setupListeners() {
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true consumes the send action, while other editor actions fall through
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    DebugLog.log("ChatActivity", "keyboard btn_send");
                    onSendClick();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_present:
                        DebugLog.debug("ChatActivity", "btn_present");
                        openGifts();
                        break;
                    case R.id.btn_send:
                        DebugLog.debug("ChatActivity", "btn_send");
                        onSendClick();
                        break;
                    case R.id.toolbar_tv:
                    case R.id.toolbar_img:
                        // Opens the profile at most once per two seconds. After a click at time T,
                        // a click at T+1000 ms is ignored and one at T+2001 ms proceeds, because
                        // T+2000 < T+2001.
                        if (lastClickTime + 2000 < System.currentTimeMillis()) {
                            lastClickTime = System.currentTimeMillis();
                            DebugLog.debug("ChatActivity", "startMoreActivity");
                            openMoreActivity();
                        }
                        break;
                }
            }
        };
        btn_send.setOnClickListener(clickListener);
        btn_send_present.setOnClickListener(clickListener);
        toolbar_icon.setOnClickListener(clickListener);
        tv_name.setOnClickListener(clickListener);
        et_msg.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focus changes scroll the list to its last row after 100 ms.
                        mRecyclerView.postDelayed(scrollToBottomRunnable, 100);
                    }
                }
        );
        et_msg.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touches scroll to the last row after 500 ms and return false, so the
                        // field still handles the touch itself.
                        mRecyclerView.postDelayed(scrollToBottomRunnable, 500);
                        return false;
                    }
                }
        );
    }

    /**
     * Builds a fresh ChatAdapter over the current list and adds a listener that loads older pages
     * while scrolling.
     */
    private void setupRecycler() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives the current person's id and the opponent image along with the list.
        messageAdapter = new ChatAdapter(messages, currentPerson.getId(), opponentImage,
                getApplicationContext());
        mRecyclerView.setAdapter(messageAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Requests the next older page when the first visible row is above position 70 and
                // no load is running. For example, with 100 rows shown and the first visible row
                // at 60, page 2 is requested, and isLoading blocks further pages until it is
                // cleared.
                final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (!isLoading && !allHistoryLoaded && firstVisibleItem < 70) {
                    DebugLog.log(LOG_TAG, "!isLoading && firstVisibleItem < 30");
                    historyPage++;
                    loadHistory(historyPage);
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DebugLog.log(LOG_TAG, "onSaveInstanceState()");
        // loadChat reads the list back under the same "msg" key.
        outState.putParcelableArrayList("msg", messages);
        super.onSaveInstanceState(outState);
    }

    /**
     * EventBus calls this on the main thread because of the method name prefix, and only between
     * register in onStart and unregister in onStop.
     */
    public void onEventMainThread(MessageReceivedEvent msgEvent) {
        String from = msgEvent.from;
        String msg = msgEvent.message;
        // senderIsMatch is static and records whether the sender is among the stored matched
        // opponents. It also feeds the notification condition below.
        senderIsMatch = AppUtils.hasMatchedOpponent(
                PreferencesStore.loadOpponents(getApplicationContext(), currentPerson.getId()), from);
        // Messages from the open chat's opponent are appended as received, stamped with the local
        // UTC time, and play a sound.
        if (from.equals(opponentId)) {
            addMessage(from, msg, AppUtils.getCurrentUtcTimestamp(getApplicationContext()), false);
            AppUtils.playNotificationSound(getApplicationContext());
            // A message longer than 18 characters that starts with this fixed 17-character prefix
            // carries a gift. The rest of the text is parsed as the gift id and the animation
            // opens; a non-numeric rest is only logged.
            if (msg.length() > 18 && msg.substring(0, 17).equals("q2w5e6t4y8n4f9000")) {
                try {
                    giftId = Integer.parseInt(msg.substring(17));
                    showGiftAnimation();
                } catch (NumberFormatException e) {
                    DebugLog.log(LOG_TAG, "Unrecognized gift message");
                }
            }
        } else {
            // For other senders, a notification is shown when the person wants message
            // notifications, or when the sender is matched and the all-messages setting is on.
            if(currentPerson.isNotifyMessage() || (senderIsMatch && currentPerson.isNotifyMsgAll())) {
                showOpponentNotification(from, msg);
            } else {
                DebugLog.log(LOG_TAG, "Not sending notification");
            }
        }
    }

    /**
     * Builds a notification for every stored opponent whose id equals the sender, and shows
     * nothing when none matches.
     */
    private void showOpponentNotification(String from, String msg) {
        for (Opponent o : PreferencesStore.loadOpponents(
                getApplicationContext(), currentPerson.getId())) {
            if (o.getId().equals(from)) {
                new NotificationHelper(getApplicationContext(), o, msg, senderIsMatch);
            }
        }
    }

    /**
     * Fetches the opponent's full profile before opening MoreActivity and adds about, photos,
     * distance, last activity, quiz match and match state to the intent. On error it calls itself
     * again while canRetry(0) allows, and resets that counter once canRetry refuses.
     */
    private void openMoreActivity() {
        final Intent intent = new Intent(ChatActivity.this, MoreActivity.class);
        intent.putExtra("fb_id", opponentId);
        intent.putExtra("fname", opponentName);
        intent.putExtra("age", opponentAge);
        intent.putExtra("view_fragment", false);
        ServerApi.PersonListener listener = new ServerApi.PersonListener() {
            @Override
            public void onLoaded(Opponent person) {
                intent.putExtra("about", person.getAbout());
                intent.putExtra("photos_url", person.getPhotoUrls());
                intent.putExtra("distance", person.getDistance());
                intent.putExtra("wasonline", person.getLastActive());
                intent.putExtra("match_percent", person.getQuizMatch());
                intent.putExtra("match", isMatch);
                ChatActivity.this.startActivity(intent);
            }

            @Override
            public void onError() {
                if (canRetry(0)) {
                    openMoreActivity();
                } else {
                    retryCounts[0] = 0;
                }
            }
        };
        ServerApi serverApi = new ServerApi(
                getApplicationContext(), listener, currentPerson, opponentId);
        serverApi.getPersonMore();
    }

    /**
     * Counts a failure in the given slot and allows a retry while the count stays below 3. The
     * first and second failures return true and the third returns false, so an operation is tried
     * at most three times in a row.
     */
    private boolean canRetry(int itemToCheck) {
        retryCounts[itemToCheck]++;
        return retryCounts[itemToCheck] < 3;
    }

    /**
     * Acts only when there is no match and no like was sent. If no flag is stored for the
     * opponent, it shows the like action (at once if the menu exists, otherwise later through
     * showLikeIcon) and adds one status row. If a flag is stored, it adds a different status row
     * and hides the action.
     */
    private void showMatchStatus() {
        if (!isMatch && !likeSent) {
            DebugLog.log(LOG_TAG, "=== No match ===");
            if (!PreferencesStore.getFlag(getApplicationContext(), opponentId)) {
                DebugLog.log(LOG_TAG, "=== Show green heart ===");
                showLikeIcon = true;
                if (likeMenuItem == null) {
                    DebugLog.log(LOG_TAG, "=== menuLike == null ===");
                } else {
                    likeMenuItem.setVisible(true);
                }
                addStatusMessage(getResources().getString(R.string.no_match_and_no_like));
            } else {
                DebugLog.log(LOG_TAG, "=== Do not show green heart ===");
                addStatusMessage(getResources().getString(R.string.no_match_and_yes_like));
                if (likeMenuItem != null) {
                    likeMenuItem.setVisible(false);
                }
                showLikeIcon = false;
            }
        }
    }

    /**
     * Status rows have an empty sender and time and are not sent; saveLastMessage skips rows whose
     * sender is empty.
     */
    private void addStatusMessage(String statusMsg) {
        messages.add(new Msg("", statusMsg, "", false));
        messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
        mRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    /**
     * Before the first message added this way, inserts a "Today" separator tracked by the
     * adapter's todayShown flag. It then appends the message, scrolls to it and saves the list,
     * passing the same 30 as the other store calls.
     */
    private void addMessage(String senderId, String text, String time, boolean isSent) {
        if (!((ChatAdapter) messageAdapter).todayShown) {
            ((ChatAdapter) messageAdapter).todayShown = true;
            messages.add(new Msg("", "Today", "", false));
            messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
        }

        messages.add(new Msg(senderId, text, time, isSent));
        messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
        mRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        PreferencesStore.saveMessages(getApplicationContext(), messages,
                currentPerson.getId(), opponentId, 30);
    }

    /**
     * Used when history page 1 comes back empty: adds the match-status rows and hides the progress
     * bar on the UI thread.
     */
    private final Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            showMatchStatus();
            showProgress(false);
        }
    };

    /**
     * Shared by the focus and touch listeners on the message field.
     */
    private final Runnable scrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            mRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    };

    /**
     * Posted after a history page arrives, so that the adapter is updated on the UI thread.
     */
    private final Runnable updateMessagesRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMessages();
        }
    };

    /**
     * Posted after the server accepts a message, so that the row update runs on the UI thread.
     */
    private final Runnable markSentRunnable = new Runnable() {
        @Override
        public void run() {
            markLastSentDelivered();
        }
    };

    /**
     * Scans only the last 20 rows, newest first, and flags every row whose text equals
     * lastSentText as sent. With 25 rows it checks indices 24 down to 5, so an identical text sent
     * earlier within that window is flagged as well.
     */
    private void markLastSentDelivered() {
        int count = 0;
        if(messages.size() > 20) {
            count = messages.size() - 20;
        }
        for (int i = messages.size() - 1; i >= count; i--) {
            if (messages.get(i).getText().equals(lastSentText)) {
                messages.get(i).setSent(true);
                messageAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Showing starts an animator that moves the bar's progress from 1 to 100 over 2 s and back,
     * repeating without end. Hiding removes the bar and cancels the most recent animator.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            progressAnimator = ObjectAnimator.ofInt (progressBar, "progress", 1, 100);
            progressAnimator.setDuration (2000);
            progressAnimator.setInterpolator (new DecelerateInterpolator());
            progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
            progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
            progressAnimator.start();
        } else {
            progressBar.setVisibility(View.GONE);
            if(progressAnimator != null) {
                progressAnimator.cancel();
            }
        }
    }

    /**
     * Ignores empty or whitespace-only text. Otherwise it posts a SendMessageEvent for the
     * opponent on the bus, appends the text as not yet sent, sends it through sendMessage and
     * clears the field. The row is flagged sent only after the server reports success.
     */
    private void sendTypedText() {
        String text = et_msg.getText().toString();
        if (text.trim().length() > 0) {
            EventBus.getDefault().post(new SendMessageEvent(et_msg.getText().toString(), opponentId));
            addMessage(currentPerson.getId(), text,
                    AppUtils.getCurrentUtcTimestamp(getApplicationContext()), false);
            sendMessage(text);
            et_msg.setText("");
        }
    }

    /**
     * Shared entry point for the send button and the keyboard send action.
     */
    private void onSendClick() {
        sendTypedText();
    }

    /**
     * Opens the gift picker with the current person's id and key and the opponent's name and id;
     * the receiving screen must read these exact extra keys.
     */
    private void openGifts() {
        final Intent intent = new Intent(ChatActivity.this, GiftsDialog.class);
        intent.putExtra("fb_id", currentPerson.getId());
        intent.putExtra("key", currentPerson.getKey());
        intent.putExtra("fname", opponentName);
        intent.putExtra("oponent_id", opponentId);
        intent.putExtra("view_fragment", false);
        startActivity(intent);
    }

    /**
     * Clears showNewGift so the gift is animated only once, and passes the large icon resource for
     * giftId. The no_title extra is added once each time showNoTitle is set.
     */
    private void showGiftAnimation() {
        showNewGift = false;
        Intent i = new Intent(ChatActivity.this, GiftAnimation.class);
        i.putExtra("gift", AppUtils.getLargeIconRes(giftId));
        if(showNoTitle) {
            showNoTitle = false;
            i.putExtra("no_title", true);
        }
        startActivity(i);
    }

    /**
     * Requests one page of 100 messages for the opponent and marks a load as running.
     */
    private void loadHistory(final int page){
        isLoading = true;

        ServerApi.ChatListener listener = new ServerApi.ChatListener() {
            @Override
            public void onLoaded(ArrayList<Msg> msgs) {
                DebugLog.log(LOG_TAG, "getChatHistory#gotHistory()   msgs.size():  " + msgs.size());
                // A page shorter than 100 means nothing older exists, so the scroll listener stops
                // requesting pages.
                if(msgs.size() < 100) {
                    allHistoryLoaded = true;
                }
                retryCounts[2] = 0;
                // The fetched page replaces the field, and refreshMessages then resets the adapter
                // with it on page 1 or prepends it on later pages.
                messages = msgs;
                runOnUiThread(updateMessagesRunnable);
            }

            @Override
            public void onEmpty() {
                DebugLog.log(LOG_TAG, "getChatHistory#gotHistoryEmpty()");
                isLoading = false;
                retryCounts[2] = 0;
                allHistoryLoaded = true;
                // Only an empty first page hides the progress bar and adds status rows; an empty
                // later page just ends paging.
                if(page == 1) {
                    runOnUiThread(hideProgressRunnable);
                }
            }

            @Override
            public void onError() {
                DebugLog.log(LOG_TAG, "getChatHistory#onError()");
                // Retries the same page through canRetry slot 2. When retries run out, isLoading
                // and the counter are cleared so scrolling can trigger another load.
                if(canRetry(2)) {
                    loadHistory(page);
                } else {
                    isLoading = false;
                    retryCounts[2] = 0;
                    DebugLog.log(LOG_TAG, "can't load chat history. ERROR");
                }
            }
        };
        DebugLog.log(LOG_TAG, "Opponent id:" + opponentId);
        ServerApi serverApi = new ServerApi(
                this, listener, currentPerson, opponentId);
        serverApi.getChatHistory(page, 100);
    }

    /**
     * On success the text is remembered and matching rows are flagged sent on the UI thread. On
     * failure a new ServerApi queues the text for the opponent instead of retrying here.
     */
    private void sendMessage(final String text) {
        ServerApi.ResultListener listener = new ServerApi.ResultListener() {
            @Override
            public void onSuccess() {
                DebugLog.log(LOG_TAG, "sendMsgToDB#onSuccess");
                lastSentText = text;
                runOnUiThread(markSentRunnable);
            }

            @Override
            public void onError() {
                ServerApi serverApi = new ServerApi(getApplicationContext(), currentPerson, opponentId, text);
                serverApi.queueMessage();
            }
        };
        ServerApi serverApi = new ServerApi(this, currentPerson, opponentId, text, listener);
        serverApi.sendMessage();
    }

    /**
     * Without an opponent id nothing happens; otherwise the opponent's chat is marked in local
     * storage and the server is told that the chat was seen.
     */
    private void markMessagesSeen() {
        if(opponentId != null) {
            PreferencesStore.markOpponentAll(getApplicationContext(), opponentId, currentPerson.getId());
            ServerApi serverApi = new ServerApi(ChatActivity.this, currentPerson, opponentId);
            serverApi.markChatSeen();
        }
    }

    /**
     * Page 1 replaces everything: it saves the list, hides progress, adds status rows and scrolls
     * to the end. Later pages are prepended above the rows already shown, with no saving or
     * scrolling.
     */
    private void refreshMessages() {
        if(historyPage == 1) {
            PreferencesStore.saveMessages(getApplicationContext(), messages,
                    currentPerson.getId(), opponentId, 30);
            showProgress(false);
            // Runs before setMessages, so any status row it appends to the list is included when
            // the adapter takes the list.
            showMatchStatus();
            ((ChatAdapter) messageAdapter).setMessages(messages);
            mRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        } else {
            ((ChatAdapter) messageAdapter).prependMessages(messages);
        }
    }

    // Starts the chat service when the network is available and the connection status is 0
    private void startChatServiceIfNeeded() {
        if(AppUtils.isNetworkAvailable(getApplicationContext(), true)) {
            if(ChatConnection.connectionState == 0) {
                startService(new Intent(this, ChatService.class));
            }
        }
    }

    /**
     * Marks the chat seen before leaving. If the main screen is still running, normal back
     * navigation returns to it; otherwise this activity finishes and LogInActivity starts in a
     * cleared task.
     */
    @Override
    public void onBackPressed() {
        markMessagesSeen();
        if (MyApplication.isMainActivityRunning()) {
            super.onBackPressed();
        } else {
            finish();
            final Intent intent = new Intent(ChatActivity.this, LogInActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Saves the summary and the messages every time the screen goes to the background.
     * chatActivityPaused pairs with chatActivityResumed in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveLastMessage();
        DebugLog.log(LOG_TAG, "onPause() - saveChat for opponent id: " + opponentId);
        PreferencesStore.saveMessages(getApplicationContext(), messages,
                currentPerson.getId(), opponentId, 30);
        MyApplication.chatActivityPaused();
    }

    /**
     * Stores the newest real message as the chat summary: the last row if its sender id is
     * non-empty, otherwise the second-to-last if that one qualifies. For the rows [text, status],
     * lastIndex is 2 and the text row is saved; if neither of the last two rows qualifies, nothing
     * is saved.
     */
    private void saveLastMessage() {
        int lastIndex = 0;
        if(messages.size() > 0) {
            if (messages.size() > 0 &&
                    messages.get(messages.size() - 1).getSenderId().length() > 0) {
                lastIndex = 1;
            } else if (messages.size() > 1 &&
                    messages.get(messages.size() - 2).getSenderId().length() > 0) {
                lastIndex = 2;
            }
            if(lastIndex > 0) {
                PreferencesStore.updateLatestMsgAndDate(getApplicationContext(), currentPerson.getId(),
                        opponentId, messages.get(messages.size() - lastIndex).getText(), messages.get(messages.size() - lastIndex).getDateTime());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers for message events here, and onStop unregisters, so events posted while the
        // activity is stopped are not delivered to it.
        EventBus.getDefault().register(this);
        startChatServiceIfNeeded();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat, menu);
        // Kept so that showMatchStatus, onPrepareOptionsMenu and onLikeSent can toggle the like
        // action later.
        likeMenuItem = menu.findItem(R.id.action_like);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A pending showLikeIcon request makes the like action visible once and is then cleared;
        // in every other case the action is hidden.
        if (showLikeIcon) {
            showLikeIcon = false;
            if (likeMenuItem != null) {
                likeMenuItem.setVisible(true);
            }
        } else {
            if(likeMenuItem != null) {
                likeMenuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case R.id.action_like:
                // A like is sent only when the network is available, and onLikeSent also sets
                // likeSent so later match-status checks add no rows.
                if(AppUtils.isNetworkAvailable(getApplicationContext(), true)) {
                    onLikeSent();
                    sendLikeRequest();
                }
                break;
            case R.id.action_ignore:
                // Ignore and report both set MatchFragment.needsRefresh and open the same confirm
                // dialog; the type value only chooses the toast text.
                MatchFragment.needsRefresh = true;
                showIgnoreDialog(0);
                break;
            case R.id.action_report:
                MatchFragment.needsRefresh = true;
                showIgnoreDialog(1);
                break;
            case R.id.action_ignore_list:
                openIgnoreList();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void openIgnoreList() {
        Intent intent = new Intent(ChatActivity.this, IgnoreListActivity.class);
        startActivity(intent);
    }

    private void showIgnoreDialog(final int type) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialog_logout_text));
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming adds the opponent to the ignore list, which also leaves this
                        // screen, before the toast appears.
                        addToIgnoreList();
                        if (type == 0) {
                            Toast.makeText(getApplicationContext(), "Added to the ignore list",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Report sent and added to the ignore list", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        builder.create().show();
    }

    /**
     * Sends the ignore request and calls rateUser with 0 for the opponent, then leaves the chat at
     * once without waiting for a result. If the ignore request fails, it is queued through a
     * separate ServerApi.
     */
    private void addToIgnoreList() {
        ServerApi.ResultListener ignoreListener = new ServerApi.ResultListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                DebugLog.log(LOG_TAG, "addToIgnoreList#onError()");
                ServerApi serverApi = new ServerApi(getApplicationContext(), currentPerson);
                serverApi.queueIgnore(opponentId);
            }
        };

        ServerApi serverApi = new ServerApi(getApplicationContext(), ignoreListener, currentPerson);
        // Add to ignore list
        serverApi.addIgnore(opponentId);
        serverApi.rateUser(0, opponentId);
        onBackPressed();
    }

    /**
     * Calls rateUser with 2 for the opponent, using a ServerApi built without a listener, so no
     * result is handled here.
     */
    private void sendLikeRequest() {
        // send like
        ServerApi serverApi = new ServerApi(this, currentPerson);
        serverApi.rateUser(2, opponentId);
    }

    /**
     * Must run only after the menu exists, because likeMenuItem is used here without a null check.
     */
    private void onLikeSent() {
        MatchFragment.needsRefresh = true;
        addStatusMessage(getResources().getString(R.string.like_sent_msg));
        likeMenuItem.setVisible(false);
        likeSent = true;
    }

    private void clearNotifications() {
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        notificationHelper.cancelNotifications();
    }

}
