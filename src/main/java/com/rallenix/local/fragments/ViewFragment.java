/*
 * Shows nearby people as a stack of four reusable card views that the user drags or taps to like,
 * dislike or open a profile; the views turn like a carousel as the list advances. The people, the
 * top person's index and the top card's index live in static fields, so a recreated view carries
 * on from them; onCreateView fills them from the starting intent on a fresh start. A like or
 * dislike sends the rating as its animation starts, and the animation's end calls onCardSwiped,
 * which restacks and rebinds the cards and asks the server for another page when few people
 * remain. First ratings open a dialog and leave a pending direction that onResume plays back, and
 * while visible the fragment listens on EventBus for new messages.
 */
package com.rallenix.local.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.MessageReceivedEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import de.greenrobot.event.EventBus;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.rallenix.local.R;
import com.rallenix.local.activities.DiscoveryActivity;
import com.rallenix.local.activities.MapActivity;
import com.rallenix.local.activities.MoreActivity;
import com.rallenix.local.activities.dialogs.DirectionDialog;
import com.rallenix.local.activities.dialogs.GiftsDialog;
import com.rallenix.local.activities.dialogs.QuizDialog;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.MyApplication;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.navigation.SlidingTabLayout;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;
import com.rallenix.local.views.SelectableRoundedImageView;

import java.util.Arrays;

public class ViewFragment extends Fragment {

    /**
     * True while registered with EventBus; onResume, onPause and setUserVisibleHint all check it
     * so register and unregister stay paired.
     */
    private boolean isListening;

    private static final String CURRENT_POSITION = "position";
    /**
     * Milliseconds for a card to grow into the top slot in positionCard.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Height in pixels of the touched card, read on each ACTION_DOWN to split it into an upper and
     * a lower grab zone.
     */
    private int cardHeight;
    /**
     * Action codes for animateSwipe, likeCard and dislikeCard; the like and dislike codes also
     * serve as the direction handed to the direction dialog and stored in pendingDirection.
     */
    private static final int ACTION_DISLIKE = 3;
    private static final int ACTION_LIKE = 1;
    private static final int ACTION_MORE = 6;
    /**
     * Milliseconds for swipes replayed on resume; button and drag swipes use 500.
     */
    private static final int SWIPE_ANIMATION_DURATION = 800;
    /**
     * Slots for positionCard: 1 is the full-size top card and 2 the card just behind it; 3 and 4
     * get the same smaller margins and differ only by stacking order.
     */
    private static final int EXTRA_POSITION_PEEKING = 4;
    private static final int EXTRA_POSITION_CARD1_TOP = 1;
    private static final int EXTRA_POSITION_CARD2_BEHIND = 2;
    private static final int EXTRA_POSITION_BEHIND_BEHIND = 3;
    /**
     * Horizontal pixels a finger must travel between down and up for a drag to count as a like or
     * dislike.
     */
    private static final int SWIPE_MIN_DISTANCE = 200;

    /**
     * Added to TAP_SLOP on the vertical axis only, so a tap may drift up to 105 px up or down but
     * only 5 px sideways.
     */
    private static final int TAP_EXTRA_VERTICAL_SLOP = 100;

    private static final int TAP_SLOP = 5;
    /**
     * Direction waiting for playPendingAnimation on the next resume; -2 means nothing is pending
     * and is restored after each replay.
     */
    public static int pendingDirection = -2;

    /**
     * Set outside this class for playPendingSwipe, which clears the flag and maps swipeDirection
     * 0, 1, 2 and 6 to a card animation.
     */
    public static boolean swipePending;
    public static int swipeDirection;

    private static final int NUMBER_OF_CARDS = 4;
    /**
     * A new page is requested once 8 or fewer people remain from the top one on, so two stacks'
     * worth are still unseen.
     */
    private static final int LOAD_MORE_TRESHOLD = NUMBER_OF_CARDS * 2;
    /**
     * Index into cardViews of the card on top; onCardSwiped advances it, showPreviousCard steps it
     * back, and it is reset to 0 whenever the stack is laid out afresh.
     */
    private static int currentCardIndex; // 0 1 2 3
    /**
     * Index into opponents of the person on the top card; it equals opponents.length once the list
     * is used up.
     */
    private static int currentPersonIndex;
    /**
     * Raw touch position minus the card's left and top margins at ACTION_DOWN; subtracting it on
     * each move places the card at its margin plus the distance moved.
     */
    private int grabOffsetX;
    private int grabOffsetY;

    /**
     * Raw screen position of ACTION_DOWN, compared with ACTION_UP to tell a like, a dislike, a tap
     * and a short drag apart.
     */
    private int downRawX;
    private int downRawY;

    /**
     * At ACTION_DOWN this works out to the card's top margin, since grabOffsetY is rawY minus that
     * margin.
     */
    private int dragOffsetY;
    /**
     * 0 when the card was grabbed in its upper zone and 1 in its lower zone; it flips the sign of
     * the drag rotation and of the final swipe rotation.
     */
    private int swipeSide;
    /**
     * Last value from setUserVisibleHint; onResume and onPause touch the app-wide flag and
     * EventBus only when it is true.
     */
    public static boolean visibleToUser;
    /**
     * Time of the last accepted show-previous tap, used to ignore taps less than 500 ms apart.
     */
    private static long lastPreviousTapMs;
    /**
     * Mirrors whether the no-one-around message shows; while true the like, dislike and present
     * buttons do nothing.
     */
    public static boolean noOneAround;
    /**
     * True from the start of a swipe animation until onCardSwiped or showPreviousCard finishes; it
     * blocks button ratings and show-previous in between.
     */
    private static boolean actionBusy;

    public static boolean userIsFemale;

    /**
     * Pixel margins for the stack slots, filled by loadDimensions: the top card sits 16 dp from
     * each side, the card behind it 26 dp and the two hidden slots 36 dp.
     */
    private static int topCardSideMargin;
    private static int stackSideMargin;
    private static int hiddenSideMargin;
    private static int fullBottomMargin;
    private static int stackBottomMargin;
    private static int hiddenBottomMargin;
    private static int topMarginPx;
    /**
     * Moves the line between the upper and lower grab zones 48 dp below the card's middle.
     */
    private static int touchZoneOffset;
    /**
     * Start and end bottom margins for the top-card animation; positionCard sets them to the stack
     * and full values on every call.
     */
    private static int animBottomTarget;
    private static int animBottomStart;

    /**
     * Whether another page may be requested: set when the loaded list fills whole pages of ten,
     * and cleared while a request is in flight.
     */
    private static boolean canLoadMore;
    /**
     * Set when the last person is swiped away, so the next page to arrive redraws the stack from
     * scratch.
     */
    private static boolean loadPending;
    /**
     * Failed page requests in a row; reset on any reply and after the third failure.
     */
    private int retryCount;
    /**
     * Page 1 is the batch handed in through the intent, so the first request asks for page 2.
     * Static like opponents, so a recreated view goes on from the last page loaded.
     */
    private static int pageNumber = 1;

    /**
     * People to show, in order; each new page is joined onto it, and it stays null when the intent
     * brought none.
     */
    private static Opponent[] opponents;

    /**
     * The user loaded from preferences; supplies the id and key for ratings and gifts and chooses
     * the default photo.
     */
    private static Person currentUser;

    /**
     * Drag and tap handler, attached only to the card currently on top.
     */
    private View.OnTouchListener cardTouchListener;
    private View.OnClickListener buttonClickListener;
    /**
     * The show-previous menu item, made visible once at least one person has been passed.
     */
    private MenuItem previousMenuItem;

    @Bind(R.id.btns) LinearLayout mLinLayoutBtns;
    @Bind(R.id.card_msg) CardView cardMsg;
    @Bind(R.id.btn_disc_opt) Button btnDiscoveryOpt;
    @Bind(R.id.btn_lets_travel) Button btnLetsTravel;
    @Bind(R.id.btn_invite_friends) Button btnInviteFriends;
    @Bind(R.id.btn_dislike) ImageView btn_dislike;
    @Bind(R.id.btn_like) ImageView btn_like;
    @Bind(R.id.btn_present1) FloatingActionButton fab1;
    @Bind(R.id.btn_present2) FloatingActionButton fab2;
    @Bind(R.id.btn_present3) FloatingActionButton fab3;
    @Bind(R.id.btn_present4) FloatingActionButton fab4;

    /**
     * Per-card views indexed like cardViews, so index i always belongs to the same card view.
     */
    private TextView[] nameViews = new TextView[NUMBER_OF_CARDS];
    private TextView[] distanceViews = new TextView[NUMBER_OF_CARDS];
    private TextView[] timeViews = new TextView[NUMBER_OF_CARDS];
    private TextView[] matchViews = new TextView[NUMBER_OF_CARDS];

    private ImageView[] onlineIcons = new ImageView[NUMBER_OF_CARDS];
    public static CardView firstCard;
    private CardView[] cardViews = new CardView[NUMBER_OF_CARDS];
    private SelectableRoundedImageView[] photoViews = new SelectableRoundedImageView[NUMBER_OF_CARDS];
    /**
     * Last photo shown on each card; the top-card animation reapplies it on every frame.
     */
    private Bitmap[] photoBitmaps = new Bitmap[NUMBER_OF_CARDS];
    private ProgressBar[] progressBars = new ProgressBar[NUMBER_OF_CARDS];

    /**
     * One pending photo load per card view. onDestroyView hands each one to Picasso and drops it.
     */
    private PhotoTarget[] photoTargets = new PhotoTarget[NUMBER_OF_CARDS];

    /**
     * Stores the position under CURRENT_POSITION in the arguments bundle, which the framework
     * keeps across recreation.
     */
    public static ViewFragment newInstance(int position) {
        ViewFragment fragment = new ViewFragment();
        Bundle args = new Bundle();
        args.putInt(CURRENT_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_view, container, false);

        // Binding must come before bindViews, which sets listeners on the bound buttons, and the
        // touch listener must exist before showCards attaches it.
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        loadDimensions();
        bindViews(rootView);
        createCardTouchListener();

        // The layout starts with card1 on top and showCards lays cards out from index 0, so the
        // top card index restarts here for fresh and restored views alike.
        currentCardIndex = 0;
		
		// A fresh start resets the person index and page, reloads the user and takes the first
		// batch from the intent; a restored view keeps the static list and index and redraws from
		// them.
		if (savedInstanceState == null) {
            DebugLog.log("ZAQ-ViewFragment", "savedInstanceState == null");
            currentPersonIndex = 0;
            pageNumber = 1;
			currentUser = new Person();
			PreferencesStore.loadPersonFull(getActivity(), currentUser);
			if (currentUser.getGender().equals("female")) {
                userIsFemale = true;
            }

            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // The extra comes back as Parcelable[] and is converted, because its array type is
                // not Opponent[].
                if (intent.hasExtra("opponents")) {
                    Parcelable[] oppParcelable = intent.getParcelableArrayExtra("opponents");
                    opponents = toOpponents(oppParcelable);
                }
            }
			showCardsOrEmpty();
			// The first four people are bound to the cards directly, so preloading starts at index
			// 4.
			preloadPhotos(NUMBER_OF_CARDS);
		} else {
			showCardsOrEmpty();
		}
		return rootView;
    }

    /**
     * Arrays.copyOf with Opponent[].class builds an array whose runtime type is Opponent[], which
     * a plain cast of the Parcelable[] could not give; an element of another type throws
     * ArrayStoreException. Null input gives null.
     */
    private Opponent[] toOpponents(Parcelable[] oppParcelable) {
        if (oppParcelable != null) {
            return Arrays.copyOf(oppParcelable, oppParcelable.length, Opponent[].class);
        }
        return null;
    }

    /**
     * Preloads photos from index preloadFrom to the end; with 10 opponents and preloadFrom 4 that
     * is indices 4 to 9. The first entry of getPhotoUrls() is the photo URL. A URL of 10
     * characters or fewer counts as no photo, as in loadPhoto.
     */
    private void preloadPhotos(int preloadFrom) {
        // Nothing is fetched when the list has preloadFrom entries or fewer.
        if (opponents != null && opponents.length > preloadFrom) {
            for (int j = preloadFrom; j < opponents.length; j++) {
                String url = opponents[j].getPhotoUrls()[0];
                if (url != null && url.length() > 10) {
                    // fetch() downloads into Picasso's cache without a target, so later loads of
                    // the same URL can be served from there.
                    Picasso.with(getActivity()).load(url).fetch();
                }
            }
        }
    }

    /**
     * isListening guards registration with EventBus, so this method, onPause and setUserVisibleHint
     * never register twice. Pending swipes are played here because the dialogs that set them cover
     * this fragment until it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            MyApplication.setViewFragmentVisible(true);
            if (!isListening) {
                isListening = true;
                EventBus.getDefault().register(this);
            }
        }
        // Pending swipes play before pending direction animations; both act on the card at
        // currentCardIndex.
        playPendingSwipe();
        playPendingAnimation();
    }

    /**
     * A null list goes to showCards, which shows the empty message itself; otherwise the message
     * shows once the index has passed the end, e.g. 10 people with index 10.
     */
    private void showCardsOrEmpty() {
        if (opponents == null || opponents.length > currentPersonIndex) {
            showCards();
        } else {
            setNoOneAroundVisible(View.VISIBLE);
        }
    }

	private void playPendingSwipe() {
		if (swipePending) {
			swipePending = false;
			// Only 0, 1, 2 and 6 animate; any other direction is dropped, since the flag is
			// already cleared. Direction 1 passes action 0, which sends no rating and ends at zero
			// offset, yet onCardSwiped still advances.
			switch (swipeDirection) {
			case 0:
				animateSwipe(cardViews[currentCardIndex], ACTION_DISLIKE, SWIPE_ANIMATION_DURATION);
				break;
			case 1:
				animateSwipe(cardViews[currentCardIndex], 0, SWIPE_ANIMATION_DURATION);
				break;
			case 2:
				animateSwipe(cardViews[currentCardIndex], ACTION_LIKE, SWIPE_ANIMATION_DURATION);
				break;
            case 6:
                animateSwipe(cardViews[currentCardIndex], ACTION_MORE, SWIPE_ANIMATION_DURATION);
                break;
            }
		}
	}
	
	private void playPendingAnimation() {
		if (pendingDirection > -2) {
			// -1 returns the card to its place; 1 and 3 are the like and dislike codes from
			// openDirection; 0 and 2 match no action in animateSwipe, so the card advances without
			// a rating.
			switch (pendingDirection) {
			case -1:
				animateCardBack(cardViews[currentCardIndex], 500);
				break;
			case 0:
				animateSwipe(cardViews[currentCardIndex], 0, SWIPE_ANIMATION_DURATION);
				break;
			case 1:
				animateSwipe(cardViews[currentCardIndex], ACTION_LIKE, SWIPE_ANIMATION_DURATION);
				break;
			case 2:
				animateSwipe(cardViews[currentCardIndex], 2, SWIPE_ANIMATION_DURATION);
				break;
			case 3:
				animateSwipe(cardViews[currentCardIndex], ACTION_DISLIKE, SWIPE_ANIMATION_DURATION);
				break;
			}
			// Reset to the no-pending value so the next resume does not replay it.
			pendingDirection = -2;
		}
	}

    /**
     * EventBus delivers MessageReceivedEvent here on the main thread while this fragment is
     * registered; each message plays the sound, flags MatchFragment for refresh and changes tab
     * 1's icon.
     */
    public void onEventMainThread(MessageReceivedEvent event) {
        AppUtils.playNotificationSound(getActivity());
        MatchFragment.needsRefresh = true;
        updateTabIcon(event.message);
    }

    private void updateTabIcon(String msg) {
        // A message longer than 18 characters whose first 17 match the fixed marker switches tab 1
        // to the gift icon; anything else gets the mail icon, including an 18-character message
        // that starts with the marker.
        if (msg.length() > 18 && msg.substring(0, 17).equals("q2w5e6t4y8n4f9000")) {
            SlidingTabLayout.setTabIcon(R.drawable.ic_action_gift_active, 1);
        } else {
            SlidingTabLayout.setTabIcon(R.drawable.ic_action_mail_active, 1);
        }
    }

    private void loadDimensions() {
        // Static, so every instance shares values converted for the current display density.
        topCardSideMargin = AppUtils.dpToPx(16, getActivity());
        fullBottomMargin = AppUtils.dpToPx(115, getActivity());
        stackSideMargin = AppUtils.dpToPx(26, getActivity());
        stackBottomMargin = AppUtils.dpToPx(110, getActivity());
        hiddenSideMargin = AppUtils.dpToPx(36, getActivity());
        hiddenBottomMargin = AppUtils.dpToPx(120, getActivity());
        topMarginPx = AppUtils.dpToPx(10, getActivity());
        touchZoneOffset = AppUtils.dpToPx(48, getActivity());
    }

    private void bindViews(final View rootView) {
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation buttons work in every state; the second switch then handles the
                // rating and gift buttons only while cards are shown and no swipe is running.
                switch (v.getId()) {
                    case R.id.btn_disc_opt:
                        openDiscovery();
                        break;
                    case R.id.btn_lets_travel:
                        openMap();
                        break;
                    case R.id.btn_invite_friends:
                        inviteFriends();
                        break;
                    default:
                        break;
                }
                if (!noOneAround && !actionBusy) {
                    switch (v.getId()) {
                        case R.id.btn_dislike:
                            dislikeCard(cardViews[currentCardIndex], ACTION_DISLIKE);
                            // Button ratings are logged under BUTTONS and drag ratings under
                            // SWIPE, and both also under ALL.
                            Answers.getInstance().logCustom(new CustomEvent("ActionRate").putCustomAttribute("ALL", "dislike").putCustomAttribute("BUTTONS", "dislike"));
                            break;
                        case R.id.btn_present1:
                        case R.id.btn_present2:
                        case R.id.btn_present3:
                        case R.id.btn_present4:
                            sendPresent();
                            break;
                        case R.id.btn_like:
                            likeCard(cardViews[currentCardIndex], ACTION_LIKE);
                            Answers.getInstance().logCustom(new CustomEvent("ActionRate").putCustomAttribute("ALL", "like").putCustomAttribute("BUTTONS", "like"));
                            break;
                    }
                }
            }
        };
        fab1.setOnClickListener(buttonClickListener);
        fab2.setOnClickListener(buttonClickListener);
        fab3.setOnClickListener(buttonClickListener);
        fab4.setOnClickListener(buttonClickListener);
        btn_dislike.setOnClickListener(buttonClickListener);
        btn_like.setOnClickListener(buttonClickListener);
        btnDiscoveryOpt.setOnClickListener(buttonClickListener);
        btnLetsTravel.setOnClickListener(buttonClickListener);
        btnInviteFriends.setOnClickListener(buttonClickListener);


        // Bind card views
        cardViews[0] = (CardView) rootView.findViewById(R.id.card1);
        // Index i in every array below belongs to layout card i+1, which keeps each card's photo,
        // texts and bar at one index.
        firstCard = cardViews[0];
        cardViews[1] = (CardView) rootView.findViewById(R.id.card2);
        cardViews[2] = (CardView) rootView.findViewById(R.id.card3);
        cardViews[3] = (CardView) rootView.findViewById(R.id.card4);

        // Bind photo views
        photoViews[0] = (SelectableRoundedImageView) rootView.findViewById(R.id.img1);
        photoViews[1] = (SelectableRoundedImageView) rootView.findViewById(R.id.img2);
        photoViews[2] = (SelectableRoundedImageView) rootView.findViewById(R.id.img3);
        photoViews[3] = (SelectableRoundedImageView) rootView.findViewById(R.id.img4);

        onlineIcons[0] = (ImageView) rootView.findViewById(R.id.onl1);
        onlineIcons[1] = (ImageView) rootView.findViewById(R.id.onl2);
        onlineIcons[2] = (ImageView) rootView.findViewById(R.id.onl3);
        onlineIcons[3] = (ImageView) rootView.findViewById(R.id.onl4);
        nameViews[0] = (TextView) rootView.findViewById(R.id.text1);
        nameViews[1] = (TextView) rootView.findViewById(R.id.text2);
        nameViews[2] = (TextView) rootView.findViewById(R.id.text3);
        nameViews[3] = (TextView) rootView.findViewById(R.id.text4);
        distanceViews[0] = (TextView) rootView.findViewById(R.id.dist1);
        distanceViews[1] = (TextView) rootView.findViewById(R.id.dist2);
        distanceViews[2] = (TextView) rootView.findViewById(R.id.dist3);
        distanceViews[3] = (TextView) rootView.findViewById(R.id.dist4);
        timeViews[0] = (TextView) rootView.findViewById(R.id.time1);
        timeViews[1] = (TextView) rootView.findViewById(R.id.time2);
        timeViews[2] = (TextView) rootView.findViewById(R.id.time3);
        timeViews[3] = (TextView) rootView.findViewById(R.id.time4);
        matchViews[0] = (TextView) rootView.findViewById(R.id.match1);
        matchViews[1] = (TextView) rootView.findViewById(R.id.match2);
        matchViews[2] = (TextView) rootView.findViewById(R.id.match3);
        matchViews[3] = (TextView) rootView.findViewById(R.id.match4);

        // Bind progressbars
        progressBars[0] = (ProgressBar) rootView.findViewById(R.id.pbar1);
        progressBars[1] = (ProgressBar) rootView.findViewById(R.id.pbar2);
        progressBars[2] = (ProgressBar) rootView.findViewById(R.id.pbar3);
        progressBars[3] = (ProgressBar) rootView.findViewById(R.id.pbar4);
    }

    private void createCardTouchListener() {
        cardTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // ACTION_MASK drops the pointer-index bits before the action is compared.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        saveGrabOffset(view, rawX, rawY);
                        downRawX = rawX;
                        downRawY = rawY;
                        dragOffsetY = rawY - grabOffsetY;
                        cardHeight = view.getHeight();
                        // Grabs above the card's middle plus touchZoneOffset count as the upper
                        // zone: with a 400 px card, top margin 30 and an offset of 96 px, the line
                        // is at raw Y 326.
                        int verticalTouchZone = cardHeight / 2 + dragOffsetY + touchZoneOffset;
                        if (rawY < verticalTouchZone) {
                            swipeSide = 0;
                        } else {
                            swipeSide = 1;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        // The card follows the finger by the distance moved since the down event.
                        view.setX(rawX - grabOffsetX);
                        view.setY(rawY - grabOffsetY);
                        // Rotation is the horizontal drag divided by 30 in integer division:
                        // dragging 90 px right tilts an upper grab by 3 degrees and a lower grab
                        // by -3.
                        if (swipeSide == 0) {
                            view.setRotation((rawX - downRawX) / 30);
                        } else {
                            view.setRotation((downRawX - rawX) / 30);
                        }
                        AppUtils.tintImageByDrag(rawX - downRawX, rawY - downRawY, photoViews[currentCardIndex]);
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        // Example with down at x 100: releasing at 301 or more likes, at -101 or
                        // less dislikes, and between 95 and 105 while within 105 px vertically
                        // opens the profile; anything else snaps back.
                        if (downRawX + SWIPE_MIN_DISTANCE < rawX) {
                            likeCard(view, ACTION_LIKE);
                            Answers.getInstance().logCustom(new CustomEvent("ActionRate").putCustomAttribute("ALL", "like").putCustomAttribute("SWIPE", "like"));
                        } else if (downRawX > rawX + SWIPE_MIN_DISTANCE) {
                            dislikeCard(view, ACTION_DISLIKE);
                            Answers.getInstance().logCustom(new CustomEvent("ActionRate").putCustomAttribute("ALL", "dislike").putCustomAttribute("SWIPE", "dislike"));
                        } else if (downRawX + TAP_SLOP >= rawX && downRawX <= rawX + TAP_SLOP
                                && downRawY + TAP_SLOP + TAP_EXTRA_VERTICAL_SLOP >= rawY
                                && downRawY <= rawY + TAP_SLOP + TAP_EXTRA_VERTICAL_SLOP) {
                            animateCardBack(view, 500);
                            openMoreProfile();
                        } else {
                            logActionNone();
                            animateCardBack(view, 500);
                        }
                        break;
                }
                // Returning true consumes every event, so the card keeps receiving moves and the
                // up event.
                return true;
            }
        };
    }

    private void showCards() {
        // Only the top card takes touches. The loop below lays out cardViews from index 0, so it
        // expects currentCardIndex to be 0.
        if (cardViews[currentCardIndex] != null) {
            cardViews[currentCardIndex].setOnTouchListener(cardTouchListener);
        }
        int cardsCount = NUMBER_OF_CARDS;
        if (opponents == null || opponents.length == 0) {
            setNoOneAroundVisible(View.VISIBLE);
        } else {
            noOneAround = false;
            // Exactly 10 people means a full first page, so more may exist.
            if (opponents.length == 10) {
                canLoadMore = true;
            }
            // With fewer than four people left, only that many cards show: with 6 people and index
            // 3, cards 0 to 2 show persons 3 to 5.
            if (opponents.length - currentPersonIndex <= NUMBER_OF_CARDS) {
                cardsCount = opponents.length - currentPersonIndex;
            }
            for (int j = 0; j < cardsCount; j++) {
                cardViews[j].setVisibility(View.VISIBLE);
                // Card j takes slot j+1, so card 3 ends in the peeking slot.
                positionCard(cardViews[j], EXTRA_POSITION_CARD1_TOP + j);
                bindCard(currentPersonIndex + j, j);
            }
        }
    }
	
	/**
	 * Runs when a swipe animation ends and turns the stack by one card; isAdded guards against the
	 * animation ending after the fragment has left its activity.
	 */
	private void onCardSwiped() {
        if (isAdded() && cardViews != null) {
            if (previousMenuItem != null) {
                previousMenuItem.setVisible(true);
            }

            if (cardViews[currentCardIndex] != null) {
                cardViews[currentCardIndex].setOnTouchListener(null);
            }
            if (photoViews != null) {
                photoViews[currentCardIndex].setColorFilter(0, PorterDuff.Mode.OVERLAY);
            }

            currentPersonIndex++;

            // The three cards that follow the swiped one in carousel order become the new top,
            // second and third.
            int nextCardIndex = AppUtils.nextCarouselIndex(currentCardIndex);
            int nextNextCardIndex = AppUtils.nextCarouselIndex(nextCardIndex);
            int nextNextNextCardIndex = AppUtils.nextCarouselIndex(nextNextCardIndex);

            // Bringing them forward from last to first leaves next on top, then nextNext, then
            // nextNextNext, with the swiped card under all of them.
            cardViews[nextNextNextCardIndex].bringToFront();
            cardViews[nextNextCardIndex].bringToFront();
            cardViews[nextCardIndex].bringToFront();
            // A 1 ms return undoes the swiped card's translation and rotation so it can sit in the
            // peeking slot.
            animateCardBack(cardViews[currentCardIndex], 1);

            // When nobody is left, the slots stay as they are.
            if (opponents.length > currentPersonIndex) {
                positionCard(cardViews[nextCardIndex], EXTRA_POSITION_CARD1_TOP);
                positionCard(cardViews[nextNextCardIndex], EXTRA_POSITION_CARD2_BEHIND);
                positionCard(cardViews[nextNextNextCardIndex], EXTRA_POSITION_BEHIND_BEHIND);
                positionCard(cardViews[currentCardIndex], EXTRA_POSITION_PEEKING);
            }

            // The card now second shows person currentPersonIndex + 1, and its photo is loaded
            // again while it is shown.
            if (cardViews[nextNextCardIndex].getVisibility() == View.VISIBLE) {
                loadPhoto(currentPersonIndex + 1, nextNextCardIndex);
            }
            if (cardViews[nextCardIndex] != null) {
                cardViews[nextCardIndex].setOnTouchListener(cardTouchListener);
            }
            DebugLog.log("ZAQ-ViewFragment", "showNextCard::: sCurrentPerson: "+ currentPersonIndex);
            if (currentPersonIndex == 0) {
                PreferencesStore.setFirstRateDone(getActivity().getApplicationContext(), 4);
                previousMenuItem.setVisible(false);
            }
            // The card now third gets person currentPersonIndex + 2 when that person exists: with
            // 10 people and index 7 it gets person 9. The swiped card keeps its old person until
            // it becomes third.
            if (opponents != null && opponents.length - currentPersonIndex > NUMBER_OF_CARDS-2) {
                bindCard(currentPersonIndex + 2, nextNextNextCardIndex);
            }
            // With three or fewer people left from the top on, the swiped card has no fourth
            // person and is hidden: 10 people and index 7 hide it.
            if (opponents != null && opponents.length - currentPersonIndex <= NUMBER_OF_CARDS-1) {
                DebugLog.log("ZAQ-ViewFragment", "No data, hide the card");
                cardViews[currentCardIndex].setVisibility(View.INVISIBLE);
            }
            // When the list is exhausted, currentCardIndex stays on the swiped card, which
            // showPreviousCard steps back from, and a page that comes later redraws the cards.
            if (opponents == null || opponents.length <= currentPersonIndex) {
                setNoOneAroundVisible(View.VISIBLE);
                loadPending = true;
            } else {
                currentCardIndex = nextCardIndex;
            }
            // Called after every swipe; it sends a request only when the threshold and canLoadMore
            // allow.
            loadMoreOpponents();

            // Cleared last, so button ratings and show-previous stay blocked until the stack is
            // rearranged.
            actionBusy = false;
        }
	}

    /**
     * Turns the stack back one person; the caller sets actionBusy and this method clears it. Here
     * next names the card before the current one in carousel order.
     */
    private void showPreviousCard() {
        currentPersonIndex--;
        DebugLog.log("ZAQ-ViewFragment", "sOpponents.length: " + opponents.length);
        DebugLog.log("ZAQ-ViewFragment", "sCurrentPerson: " + currentPersonIndex);
        // Back at the first person there is nothing earlier, so the menu item hides.
        if (currentPersonIndex == 0) {
            previousMenuItem.setVisible(false);
        }
        setNoOneAroundVisible(View.GONE);
        int nextCardIndex = AppUtils.previousCarouselIndex(currentCardIndex);
        int nextNextCardIndex = AppUtils.previousCarouselIndex(nextCardIndex);
        int nextNextNextCardIndex = AppUtils.previousCarouselIndex(nextNextCardIndex);
        // The card two steps back gets the person before the new top, ready for the next step
        // back: going from index 2 to 1 puts person 0 on it, in the peeking slot.
        if (currentPersonIndex-1 >= 0) {
            bindCard(currentPersonIndex - 1, nextNextCardIndex);
        }
        // When stepping back onto the last person, the card brought forward is rebound to that
        // person, because once the list ran out currentCardIndex stayed on the swiped card instead
        // of advancing.
        if (currentPersonIndex + 1 == opponents.length) {
            bindCard(currentPersonIndex, nextCardIndex);
        }
        cardViews[currentCardIndex].setOnTouchListener(null);
        // Bringing forward nextNextNext, then current, then next orders the stack top to bottom as
        // next, current, nextNextNext, with nextNext at the bottom.
        cardViews[nextNextNextCardIndex].bringToFront();
        cardViews[currentCardIndex].bringToFront();
        cardViews[nextCardIndex].bringToFront();

        // The returning card may have been hidden when the end of the list was reached.
        cardViews[nextCardIndex].setVisibility(View.VISIBLE);
        positionCard(cardViews[nextCardIndex], EXTRA_POSITION_CARD1_TOP);
        positionCard(cardViews[currentCardIndex], EXTRA_POSITION_CARD2_BEHIND);
        positionCard(cardViews[nextNextNextCardIndex], EXTRA_POSITION_BEHIND_BEHIND);
        positionCard(cardViews[nextNextCardIndex], EXTRA_POSITION_PEEKING);

        if (cardViews[nextCardIndex] != null) {
            cardViews[nextCardIndex].setOnTouchListener(cardTouchListener);
        }
        // The old top card becomes second and shows person currentPersonIndex + 1.
        if (cardViews[currentCardIndex].getVisibility() == View.VISIBLE) {
            loadPhoto(currentPersonIndex + 1, currentCardIndex);
        }
        currentCardIndex = nextCardIndex;
        actionBusy = false;
    }

    /**
     * Page size expected from the server; a total equal to pageNumber times this shows the last
     * page was full.
     */
    private static final int LOAD_MORE_STEP = 10;
    /**
     * Requests the next page when at most LOAD_MORE_TRESHOLD people remain: with 10 loaded, index
     * 2 leaves 8 and triggers page 2. pageNumber rises and canLoadMore is cleared before the
     * request, so no second request starts while one is in flight.
     */
    private void loadMoreOpponents() {
        if (isAdded() && canLoadMore && opponents.length - currentPersonIndex <= LOAD_MORE_TRESHOLD) {
            pageNumber++;
            canLoadMore = false;
            DebugLog.log("ZAQ-ViewFragment", "Load more users. LOAD_MORE_TRESHOLD is: "+ LOAD_MORE_TRESHOLD);
            ServerApi.LookListener lookListener = new ServerApi.LookListener() {
                @Override
                public void onLoaded(Opponent[] newOpponents) {
                    // Any reply ends the current retry run.
                    retryCount = 0;
                    if (newOpponents != null) {
                        DebugLog.log("ZAQ-ViewFragment", "gotResults. new_persons length: "+ newOpponents.length);
                        int oldOpponentsCount = opponents.length;
                        opponents = AppUtils.concatOpponents(opponents, newOpponents);

                        // Fetching starts at the old length, which covers the new people as
                        // concatOpponents places them after the old ones.
                        preloadPhotos(oldOpponentsCount);

                        DebugLog.log("ZAQ-ViewFragment", "gotResults. Updated sOpponents lengh " + opponents.length);

                        // Page 2 bringing the total to 20 means the page was full and another may
                        // exist; a total of 17 stops further loading.
                        if (opponents.length == pageNumber*LOAD_MORE_STEP) {
                            canLoadMore = true;
                        }
                        // runOnUiThread makes the redraw run on the main thread. It redraws only while
                        // the empty message still shows: the stack restarts at card1 on top, as laid
                        // out, with the current person.
                        if (loadPending) {
                            loadPending = false;
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skipped if the user stepped back meanwhile, which clears
                                        // noOneAround, or if the view is gone.
                                        if (noOneAround && getView() != null) {
                                            currentCardIndex = 0;
                                            // Bringing forward from card 3 down to card 0 leaves
                                            // card 0 on top and card 3 at the bottom, the order
                                            // showCards expects with currentCardIndex 0. Listeners
                                            // are removed so showCards attaches one only to the
                                            // top card.
                                            for (int j = NUMBER_OF_CARDS - 1; j >= 0; j--) {
                                                cardViews[j].setOnTouchListener(null);
                                                cardViews[j].bringToFront();
                                            }
                                            setNoOneAroundVisible(View.GONE);
                                            showCardsOrEmpty();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        DebugLog.log("ZAQ-ViewFragment", "gotResults: NULL");
                    }
                }

                @Override
                public void onError() {
                    DebugLog.log("ZAQ-ViewFragment", "loadMoreOpponentsIfNeed: onError");
                    // The page number goes back so the retry asks for the same page, and
                    // canLoadMore is restored because loadMoreOpponents requires it.
                    pageNumber--;
                    canLoadMore = true;
                    // Together with canRetryLoad this tries a page three times in all before
                    // giving up.
                    if (canRetryLoad()) {
                        loadMoreOpponents();
                    } else {
                        retryCount = 0;
                        DebugLog.log("ZAQ-ViewFragment", "loadMoreOpponentsIfNeed: Stop after " + 3 + " attempts");
                    }
                }
            };

            // No request is sent when no location is stored.
            Person location = PreferencesStore.getLocation(getActivity());
            if (location != null) {
                new ServerApi(getActivity(), lookListener, location).lookForPeople(pageNumber);
            }
        }
    }

    /**
     * Counts this failure and allows another attempt while fewer than three failures have happened
     * in a row.
     */
    private boolean canRetryLoad() {
        retryCount++;
        return retryCount < 3;
    }

    /**
     * View.animate() returns the view's single ViewPropertyAnimator, so translation and rotation
     * run back to zero together. The tint is cleared on the top card's photo, whichever card is
     * passed.
     */
    private void animateCardBack(View card, int duration) {
        photoViews[currentCardIndex].setColorFilter(0, PorterDuff.Mode.OVERLAY);
        card.animate().translationX(0).setDuration(duration);
        card.animate().translationY(0).setDuration(duration);
        card.animate().rotation(0).setDuration(duration);
    }

    /**
     * The rating is sent as the animation starts, and onCardSwiped runs at its end. Like flies
     * 2000 px right and dislike 2000 px left, each turning 50 degrees in a direction set by
     * swipeSide. ACTION_MORE flies 2000 px up with no rating, and other codes end at zero offset
     * and rotation but still advance.
     */
    private void animateSwipe(View card, int actionType, int duration) {
        float toX = 0;
        float toY = 0;
        float toRotation = 0;
        // Set before anything starts; onCardSwiped clears it when the animation ends.
        actionBusy = true;
        switch (actionType) {
            case ACTION_LIKE:
                toX = 2000;
                toRotation = swipeSide == 0 ? 50 : -50;
                sendLike();
                break;
            case ACTION_DISLIKE:
                toX = -2000;
                toRotation = swipeSide == 0 ? -50 : 50;
                sendDislike();
                break;
            case ACTION_MORE:
                toX = 0;
                toRotation = 0;
                toY = -2000;
                break;
        }
        float fromX = card.getX();
        float fromY = card.getY();

        ObjectAnimator cardSwipeX = ObjectAnimator.ofFloat(card, "translationX", fromX, toX);
        ObjectAnimator cardSwipeY = ObjectAnimator.ofFloat(card, "translationY", fromY, toY);
        ObjectAnimator cardSwipeRot = ObjectAnimator.ofFloat(card, "rotation", card.getRotation(), toRotation);
        cardSwipeX.setDuration(duration);
        cardSwipeY.setDuration(duration);
        cardSwipeRot.setDuration(duration);
        AnimatorSet swipeSet = new AnimatorSet();
        swipeSet.play(cardSwipeX).with(cardSwipeY).with(cardSwipeRot);
        swipeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onCardSwiped();
            }
        });
        swipeSet.start();
		// Checked on every swipe that starts at index 3, that is while the fourth person is rated,
		// until the quiz is marked done.
		if (currentPersonIndex == 3 && !PreferencesStore.isQuizDone(getActivity())) {
			Intent intentQuiz = new Intent(getActivity(), QuizDialog.class);
			intentQuiz.putExtra("onSureOpenQuiz", true);
			intentQuiz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentQuiz);
		}
    }

    /**
     * On the first rating of this kind the direction dialog opens instead of the swipe, which then
     * plays from pendingDirection when the fragment resumes; later ratings swipe at once over 500
     * ms.
     */
    private void likeCard(View card, int actionType) {
		DebugLog.debug("ViewFragment", "action_like");
		if (PreferencesStore.isFirstRate(getActivity(), actionType)) {
			openDirection(actionType);
			PreferencesStore.setFirstRateDone(getActivity(), actionType);
		} else {
			animateSwipe(card, actionType, 500);
		}
    }

    /**
     * Same flow as likeCard, with the first-rating flag kept per action code, so dislike has its
     * own.
     */
    private void dislikeCard(View card, int actionType) {
		DebugLog.debug("ViewFragment", "action_dislike");
		if (PreferencesStore.isFirstRate(getActivity(), actionType)) {
			openDirection(actionType);
			PreferencesStore.setFirstRateDone(getActivity(), actionType);
		} else {
			animateSwipe(card, actionType, 500);
		}
    }

    private void logActionNone() {
        DebugLog.debug("ViewFragment", "action_none");
    }

    /**
     * Extra keys follow what the receiving screen expects: "age" comes from getAge() and "distance"
     * from getDistance(), matching what bindCard displays.
     */
    private void openMoreProfile() {
		// The index reaches opponents.length once the list is used up, and then no profile opens.
		if (currentPersonIndex >= 0 && opponents.length > currentPersonIndex) {
			DebugLog.debug("ViewFragment", "action_more");
			Opponent currentPerson = opponents[currentPersonIndex];
			Intent intentShowMore = new Intent(getActivity(), MoreActivity.class);
			intentShowMore.putExtra("fb_id", currentPerson.getId());
			intentShowMore.putExtra("fname", currentPerson.getFirstName());
			intentShowMore.putExtra("age", currentPerson.getAge());
			intentShowMore.putExtra("about", currentPerson.getAbout());
			intentShowMore.putExtra("photos_url", currentPerson.getPhotoUrls());
			intentShowMore.putExtra("distance", currentPerson.getDistance());
			intentShowMore.putExtra("wasonline", currentPerson.getLastActive());
			intentShowMore.putExtra("match_percent", currentPerson.getQuizMatch());
            intentShowMore.putExtra("view_fragment", true);
			startActivity(intentShowMore);
		}
    }
	
	private void sendPresent() {
		// Needs a network connection and a non-empty list; the gift screen gets the user's id and
		// key and the top person's name and id.
		if (AppUtils.isNetworkAvailable(getActivity(), true) && opponents != null && opponents.length > 0) {
			DebugLog.debug("ViewFragment", "action_sendPresent");
			Intent intentGift = new Intent(getActivity(), GiftsDialog.class);
			intentGift.putExtra("fb_id", currentUser.getId());
			intentGift.putExtra("key", currentUser.getKey());
			intentGift.putExtra("fname", opponents[currentPersonIndex].getFirstName());
			intentGift.putExtra("oponent_id", opponents[currentPersonIndex].getId());
            intentGift.putExtra("view_fragment", true);
			startActivity(intentGift);
		} else {
			DebugLog.debug("ViewFragment", "action_sendPresent - Internet connection problem or sOpponents == null");
		}
	}
	
	private void openDiscovery() {
		DebugLog.debug("ViewFragment", "action_btnDiscoveryOpt");
		Intent intentDiscovery = new Intent(getActivity(), DiscoveryActivity.class);
		startActivity(intentDiscovery);
	}
	
	private void openMap() {
		DebugLog.debug("ViewFragment", "action_btnLetsTravel");
		Intent intentMap = new Intent(getActivity(), MapActivity.class);
		startActivity(intentMap);
	}
	
	private void inviteFriends() {
		// The invite dialog is shown only when it can be, but the invite event is logged either
		// way.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl("https://fb.me/APP_LINK_ID").setPreviewImageUrl("http://www.devsite.example/downloads/fb_flamix2.png").
					build();
			AppInviteDialog.show(this, content);
		}
        Answers.getInstance().logInvite(new InviteEvent().putMethod("FaceBook"));
	}

	private void sendLike() {
		// Rates the person on top before onCardSwiped advances the index; like sends 2 here and
		// dislike sends 0 in sendDislike.
		if (opponents != null && opponents.length > 0 && currentPersonIndex > -1 && currentPersonIndex < opponents.length) {
			new ServerApi(getActivity(), currentUser).rateUser(2, opponents[currentPersonIndex].getId());
		}
	}
	
	private void sendDislike() {
		if (opponents != null && opponents.length > 0 && currentPersonIndex > -1 && currentPersonIndex < opponents.length) {
			new ServerApi(getActivity(), currentUser).rateUser(0, opponents[currentPersonIndex].getId());
		}
	}
	
	private void openDirection(int direction) {
		// Stored before the dialog starts, so playPendingAnimation can act on it when this
		// fragment resumes.
		pendingDirection = direction;
		Intent intent = new Intent(getActivity(), DirectionDialog.class);
		intent.putExtra("direction", direction);
		startActivity(intent);
	}

    /**
     * The message and the rating buttons never show together; any value other than VISIBLE,
     * whether GONE or INVISIBLE, shows the buttons and clears noOneAround.
     */
    private void setNoOneAroundVisible(int visibility) {
        cardMsg.setVisibility(visibility);
        noOneAround = visibility == View.VISIBLE;
        if (visibility == View.VISIBLE) {
            setButtonsVisible(View.GONE);
        } else {
            DebugLog.debug("ViewFragment", "setMsgNoOneAroundVisibility - VISIBLE");
            setButtonsVisible(View.VISIBLE);
        }
    }

    private void setButtonsVisible(int visibility) {
        mLinLayoutBtns.setVisibility(visibility);
    }

    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		if (!visibleToUser) {
			if (isListening) {
				isListening = false;
				EventBus.getDefault().unregister(this);
			}
		} else if (!isListening) {
			isListening = true;
			EventBus.getDefault().register(this);
		}
		MyApplication.setViewFragmentVisible(visibleToUser);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.view, menu);
        previousMenuItem = menu.findItem(R.id.action_show_previous);
        // The item becomes visible only once at least one person has been passed, so a rebuilt
        // menu keeps it in step with the static index.
        if (currentPersonIndex > 0) {
            previousMenuItem.setVisible(true);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_show_previous:
			// Taps closer than 500 ms are ignored: after a tap accepted at 1000 ms, one at 1300 ms
			// is dropped. The time updates even when a running swipe blocks the step.
			if (lastPreviousTapMs +500 < System.currentTimeMillis()) {
				lastPreviousTapMs = System.currentTimeMillis();
				if (!actionBusy) {
					DebugLog.debug("ViewFragment", "action_show_previous");
					// Set here and cleared at the end of showPreviousCard.
					actionBusy = true;
					showPreviousCard();
					noOneAround = false;
				}
			}
			return true;
		// Home is consumed without any action.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume: only the visible page clears the app-wide flag and unregisters.
		if (visibleToUser) {
			MyApplication.setViewFragmentVisible(false);    // ViewFragment is paused
			if (isListening) {
				isListening = false;
				EventBus.getDefault().unregister(this);
			}
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Bound fields and view arrays are cleared and the bars' animators cancelled so nothing
        // holds the destroyed views. Opponents and indices stay in static fields for the next view.
        ButterKnife.unbind(this);
        if (cardViews[currentCardIndex] != null) {
            cardViews[currentCardIndex].setOnTouchListener(null);
        }
        cardTouchListener = null;
        buttonClickListener = null;
        // Another view may have set firstCard since; only this view's card is dropped.
        if (firstCard == cardViews[0]) {
            firstCard = null;
        }

        // Pending photo loads are cancelled so they cannot write into destroyed views, and hiding
        // each bar cancels its progress animator.
        for (int j=0; j<NUMBER_OF_CARDS; j++) {
            if (photoTargets[j] != null) {
                Picasso.with(getActivity()).cancelRequest(photoTargets[j]);
                photoTargets[j] = null;
            }
            setProgressVisible(progressBars[j], false);
            nameViews[j] = null;
            distanceViews[j] = null;
            timeViews[j] = null;
            matchViews[j] = null;
            onlineIcons[j] = null;
            cardViews[j] = null;
            photoViews[j] = null;
        }
    }

    /**
     * Shows a bar whose progress sweeps from 1 to 100 and back every 3 s until hidden. Each bar
     * keeps its animator in its tag, so hiding or showing it again cancels only its own. Showing
     * it needs a non-null bar.
     */
    private void setProgressVisible(ProgressBar progressBar, boolean visible) {
        // The previous animator is cancelled first so a bar never runs two.
        if (progressBar != null && progressBar.getTag() != null) {
            ((ObjectAnimator) progressBar.getTag()).cancel();
        }
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1, 100);
            progressAnimator.setDuration(3000);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            progressAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            progressAnimator.start();
            progressBar.setTag(progressAnimator);
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The card's layout params must be RelativeLayout params; the offsets are measured from its
     * margins, not from its translated position.
     */
    private void saveGrabOffset(View view, int rawX, int rawY) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        grabOffsetX = rawX - lp.leftMargin;
        grabOffsetY = rawY - lp.topMargin;
    }

    /**
     * Only the top slot animates, moving the margins over 300 ms from the stack values to the top
     * values; halfway, the side margin is 21 dp, between 26 and 16. Slots 2 to 4 set their margins
     * at once, and slot 1 sets nothing outside the animation.
     */
    private void positionCard(final CardView card, int extraPosition) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) card.getLayoutParams();
        animBottomTarget = fullBottomMargin;
        animBottomStart = stackBottomMargin;
        if (extraPosition == EXTRA_POSITION_CARD1_TOP) {
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    float fromVal = stackSideMargin;
                    float toVal = topCardSideMargin;
                    float bottomFrom = animBottomStart;
                    float bottomTo = animBottomTarget;
                    float sideMarginProgress = fromVal + (toVal - fromVal) * interpolatedTime;
                    params.leftMargin = (int) sideMarginProgress;
                    params.rightMargin = (int) sideMarginProgress;
                    params.bottomMargin = (int) ((bottomTo - bottomFrom) * interpolatedTime + bottomFrom);
                    card.setLayoutParams(params);
                    // Each frame reapplies the cached bitmap of whichever card currentCardIndex
                    // names at that moment.
                    if (photoBitmaps[currentCardIndex] != null) {
                        photoViews[currentCardIndex].setImageBitmap(photoBitmaps[currentCardIndex]);
                    }
                }
            };
            a.setDuration(ANIMATION_DURATION);
            card.startAnimation(a);
        }
        switch (extraPosition) {
            case EXTRA_POSITION_CARD2_BEHIND:
                params.setMargins(stackSideMargin, topMarginPx, stackSideMargin, animBottomStart);
                card.setLayoutParams(params);
                break;
            case EXTRA_POSITION_BEHIND_BEHIND:
            case EXTRA_POSITION_PEEKING:
                params.setMargins(hiddenSideMargin, topMarginPx, hiddenSideMargin, hiddenBottomMargin);
                card.setLayoutParams(params);
                break;
        }
    }

    /**
     * Fills card cardIndex with person pIndex. An index outside the list leaves the texts as they
     * were, and loadPhoto does nothing for it.
     */
    private void bindCard(int pIndex, int cardIndex) {
        loadPhoto(pIndex, cardIndex);

        TextView name = nameViews[cardIndex];
        TextView distance = distanceViews[cardIndex];
        TextView time = timeViews[cardIndex];
        TextView match = matchViews[cardIndex];
        ImageView status = onlineIcons[cardIndex];

        if (pIndex >= 0 && pIndex < opponents.length) {

            String shortName = opponents[pIndex].getFirstName();
            // Names longer than 14 characters are cut to their first 14 before the age is
            // appended.
            if (shortName.length() > 14) {
                shortName = shortName.substring(0, 14);
            }
            String nameAge = shortName + ", " + opponents[pIndex].getAge();
            name.setText(nameAge);
            String distanceString = opponents[pIndex].getDistance();
            // A distance of one character or less leaves the view as it was. Otherwise it is
            // formatted with the user's unit and radius, and a one-character result shows the
            // airplane icon with no text.
            if (distanceString.length() > 1) {
                Person p = PreferencesStore.loadNotificationSettings(getActivity());
                String distFormatted = AppUtils.formatDistance(distanceString, p.getDistanceUnit(), p.getRadius());

                if (distFormatted.length() == 1) {
                    distance.setText("");
                    distance.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.ic_action_icon_airplane), null, null);
                } else {
                    distance.setText(distFormatted);
                    distance.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.ic_action_icon_distance), null, null);
                }
            }
            String timeFormatted = AppUtils.getTimeAgo(opponents[pIndex].getLastActive());
            // Times of one character or less are not shown, and the online icon appears only when
            // the time reads Now.
            if (timeFormatted != null && timeFormatted.length() > 1) {
                time.setText(timeFormatted);
            }
            if (timeFormatted != null && timeFormatted.equals("Now")) {
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }
            String match_perc = AppUtils.formatScorePercent( opponents[pIndex].getQuizMatch());
            match.setText(match_perc);
            // An empty percentage hides the match view but keeps its space.
            if (match_perc.length() < 1) {
                matchViews[cardIndex].setVisibility(View.INVISIBLE);
            } else {
                matchViews[cardIndex].setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The card's image and cached bitmap are cleared and its pending request cancelled first, so a
     * recycled card does not show the previous person. A URL of 10 characters or fewer gets the
     * default photo.
     */
    private void loadPhoto(final int pIndex, final int cardIndex) {
        if (pIndex >= 0 && opponents != null && pIndex < opponents.length && opponents[pIndex] != null) {
            photoViews[cardIndex].setImageDrawable(null);
            photoBitmaps[cardIndex] = null;
            if (photoTargets[cardIndex] != null) {
                Picasso.with(getActivity()).cancelRequest(photoTargets[cardIndex]);
            }
            String photoUrl = opponents[pIndex].getPhotoUrls()[0];
            if (photoUrl == null || photoUrl.length() <= 10) {
                setProgressVisible(progressBars[cardIndex], false);
                setDefaultPhoto(cardIndex);
            } else {
                setProgressVisible(progressBars[cardIndex], true);
                // A new target for each load lets the next load on this card cancel it.
                photoTargets[cardIndex] = new PhotoTarget(cardIndex);
                Picasso.with(getActivity()).load(photoUrl).into(photoTargets[cardIndex]);
            }
        }
    }

    /**
     * Receives a Picasso load for one card index. Picasso keeps only a weak reference to a Target,
     * so photoTargets holds each one while its load runs.
     */
    private class PhotoTarget implements Target {
        int cardIndex;

        public PhotoTarget(int cardIndex) {
            this.cardIndex = cardIndex;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                // Results that arrive after the fragment has left its activity are dropped; a
                // NullPointerException from views cleared in onDestroyView is logged rather than
                // thrown.
                if (isAdded()) {
                    if (bitmap != null) {
                        photoViews[cardIndex].setImageBitmap(bitmap);
                        photoBitmaps[cardIndex] = bitmap;
                        setProgressVisible(progressBars[cardIndex], false);
                    }
                }
            } catch (NullPointerException npe) {
                Crashlytics.getInstance().core.logException(npe);
            }
            // Once a result arrives, the request for the target stored at this index is cancelled.
            Picasso.with(getActivity()).cancelRequest(photoTargets[cardIndex]);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load hides the bar and falls back to the default photo.
            setProgressVisible(progressBars[cardIndex], false);
            setDefaultPhoto(cardIndex);
            Picasso.with(getActivity()).cancelRequest(photoTargets[cardIndex]);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * Picks the man or woman drawable by the sex the user searches for, and also decodes it into
     * photoBitmaps so the top-card animation can reapply it.
     */
    private void setDefaultPhoto(int cardIndex) {
        if (isAdded()) {
            if (currentUser.isSearchingMale()) {
                Picasso.with(getActivity()).load(R.drawable.man_main).into(photoViews[cardIndex]);
                photoBitmaps[cardIndex] = BitmapFactory.decodeResource(getResources(), R.drawable.man_main);
            } else {
                Picasso.with(getActivity()).load(R.drawable.women_main).into(photoViews[cardIndex]);
                photoBitmaps[cardIndex] = BitmapFactory.decodeResource(getResources(), R.drawable.women_main);
            }
        }
    }

}
