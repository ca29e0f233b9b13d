/*
 * Runs a swipe-card quiz in which four CardViews are reused as a carousel: one card is in focus,
 * the next sits just behind it and the rest are stacked, while currentQuestion runs from -1 (a
 * help card) up to QUESTIONS_COUNT. Swiping the focused card right or left, or pressing yes or no,
 * sends the answer through ServerApi and animates the card off screen. When that animation ends,
 * advanceCards rotates the card roles, lays them out again with layoutCard and loads a later
 * question onto the card that moved to the back; the back button runs rewindCards, the reverse
 * rotation. The animating flag is set before each transition and cleared when layoutCard's focus
 * animation ends, so input is blocked in between. After the last question the quiz is marked done
 * and the activity hands over to LookingActivity.
 */
package com.rallenix.local.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.rallenix.local.R;
import com.rallenix.local.activities.dialogs.QuizDialog;
import com.rallenix.local.fragments.gifts.MutualQuestionsFragment;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;
import com.startapp.android.publish.StartAppAd;

public class QuizActivity extends AppCompatActivity{
	private final static String LOG_TAG = "ZAQ-QuizActivity";
    /**
     * Number of CardViews in the carousel; the card, label and layer arrays all have this size.
     */
    private final static int CARDS_COUNT = 4;
    /**
     * questions[questionIndex] is read for indexes below this value, so the questions string array
     * needs at least this many entries.
     */
    private final static int QUESTIONS_COUNT = 16;
    /**
     * Multiplier on the horizontal drag distance before it reaches updateSwipeFeedback; at 1 the
     * raw pixel distance is used.
     */
    private final static int MOVE_DISTANCE = 1;

	/**
	 * Pixel margins set in computeSizes: the focus values place the front card, the side values
	 * the second card and the stack values the third and fourth. They are static, so every
	 * instance shares them.
	 */
	private static int focusSideMargin;
	private static int sideMargin;
	private static int stackSideMargin;
	
	private static int focusBottomMargin;
	private static int sideBottomMargin;
	private static int stackBottomMargin;
	private static int cardTopMargin;
	
	/**
	 * These are static and survive activity recreation. animating blocks new transitions while a
	 * card moves, currentIndex is the slot in cards that has focus, and currentQuestion is the
	 * question on that card, with -1 for the help card.
	 */
	private static boolean animating = false;
	private static int currentIndex = 0;
	private static int currentQuestion = 0;
	private static int screenWidth = 0;
	
	/**
	 * progressPadding is the width in pixels kept out of the progress bar; dragThreshold moves the
	 * top/bottom split that decides swipeDirection.
	 */
	private static int progressPadding = 0;
	private static int dragThreshold = 0;
	
	private View progressLine;
	/**
	 * Raw touch position minus the card's left and top margins at ACTION_DOWN, so during
	 * ACTION_MOVE the card sits at its margin plus the distance moved since the press.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
    /**
     * Created on the first answer by recordAnswer and reused after that.
     */
    private ServerApi serverApi;
	private int touchDownX;
	private int touchDownY;
	/**
	 * Y - touchOffsetY works out to the card's top margin at ACTION_DOWN.
	 */
	private int grabOffsetY;
	private int cardHeight;
	
	// 0 == top | 1 == bottom
	private int swipeDirection;
	
	/**
	 * setupClickListeners fills these arrays by index, so slot i of each one belongs to the same
	 * card; onDestroy nulls them.
	 */
	private CardView[] cards = new CardView[CARDS_COUNT];
	private TextView[] numberLabels = new TextView[CARDS_COUNT];
	private TextView[] questionLabels = new TextView[CARDS_COUNT];
	private FrameLayout[] topLayers = new FrameLayout[CARDS_COUNT];
	private View.OnTouchListener cardTouchListener;
	private View.OnClickListener clickListener;
	private String[] questions;
	
	private StartAppAd startAppAd = new StartAppAd(this);
	
	
	@Bind(R.id.btn_next) Button btn_next;
	@Bind(R.id.btn_yes) Button btn_yes;
	@Bind(R.id.btn_no) Button btn_no;
	@Bind(R.id.btn_back) Button btn_back;
	
	// When set, the discovery screen is opened on resume
	public static boolean openDiscovery = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Remove the window background
		this.getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_quiz);
        ButterKnife.bind(this);
		
		progressLine = findViewById(R.id.line);
		MutualQuestionsFragment.answers = null;
		openDiscovery = false;
		// Order matters here: setupClickListeners fills the cards array and computeSizes fills the
		// margins, and refreshCards reads both through layoutCard.
		setupToolbar();
		computeSizes();
		setupClickListeners();
		refreshCards();
		createTouchListener();
		
		// Load array of questions
		questions = getResources().getStringArray(R.array.questions);

		// After creation the focused card is always slot 0, so a restored currentQuestion is shown
		// on card 0 and the cards after it.
		currentIndex = 0;
		
		// A fresh start begins at the help card (-1); on recreation the static currentQuestion
		// keeps its value.
		if (savedInstanceState == null) {
			// Open quiz dialog if requested
            showDialogIfRequested();
			currentQuestion = -1;
		}
		showCards();
	}

	private void showDialogIfRequested() {
		Bundle extras = getIntent().getExtras();
		// The dialog is shown unless the caller disabled it
		if (extras == null || extras.getBoolean("show_dialog", true)) {
			openQuizDialog();
		}
	}
	
	private void setupToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}
	
	private void showCards() {
		// Only the focused card reacts to touch; advanceCards and rewindCards move the listener
		// along with currentIndex.
		cards[currentIndex].setOnTouchListener(cardTouchListener);
		// Fewer cards are needed near the end: with currentQuestion 14, 14+4 > 16, so only 16-14 =
		// 2 cards are shown. At -1 all four are shown: the help card plus questions 0 to 2.
		int cardsToShow = (currentQuestion+CARDS_COUNT <= QUESTIONS_COUNT) ? CARDS_COUNT : QUESTIONS_COUNT-currentQuestion;
		for (int i = 0; i < cardsToShow; i++) {
			cards[i].setVisibility(View.VISIBLE);
			// Card i gets stack position i+1, so card 0 is laid out as the focused card and starts
			// the focus animation.
			layoutCard(cards[i], i+1);
			setCardText(currentQuestion+i, i);
		}
		updateProgress();
	}
	
	private void setCardText(int questionIndex, int card) {
		// -1 marks the help card, which takes its title and HTML body from string resources
		// instead of the questions array.
		if (questionIndex == -1) {
			numberLabels[card].setText(getResources().getString(R.string.help_card_title));
			questionLabels[card].setText(Html.fromHtml(getResources().getString(R.string.quiz_help)));
		} else {
            // Labels are 1-based, so index 0 shows 1/16.
            numberLabels[card].setText((questionIndex + 1) + "/" + QUESTIONS_COUNT);
            questionLabels[card].setText(questions[questionIndex]);
		}
	}
	
	private void advanceCards() {
		try {
			// Indexes of the cards that become first, second and third in the stack, each one
			// carousel step after the previous one.
			int newIndex = AppUtils.nextCarouselIndex(currentIndex);
			int newIndex2 = AppUtils.nextCarouselIndex(newIndex);
			int newIndex3 = AppUtils.nextCarouselIndex(newIndex2);
			cards[currentIndex].setOnTouchListener(null);
			// Bringing the third card, then the second, then the new focus card to the front
			// leaves the new focus card on top. The old focused card is not brought forward.
			cards[newIndex3].bringToFront();
			cards[newIndex2].bringToFront();
			cards[newIndex].bringToFront();
			// Caps the question text at its current width before layoutCard widens the card by
			// animating it to the smaller focus margins.
			questionLabels[newIndex].setMaxWidth(questionLabels[newIndex].getWidth());
			// The old focused card is off screen by now. A 1 ms reset returns its translation and
			// rotation to 0 and clears the colour overlay, which still targets it because
			// currentIndex has not changed yet.
			resetCard(cards[currentIndex], 1);
			// Layout is skipped when the question just answered was the last one (currentQuestion
			// + 1 == QUESTIONS_COUNT), because the activity then finishes.
			if (QUESTIONS_COUNT > currentQuestion+1) {
				layoutCard(cards[newIndex], 1);
				layoutCard(cards[newIndex2], 2);
				layoutCard(cards[newIndex3], 3);
				// The old focused card goes to the back of the stack (position 4) to be reused.
				layoutCard(cards[currentIndex], 4);
			}
			cards[newIndex].setOnTouchListener(cardTouchListener);
			currentQuestion++;
			// Loads the question three ahead onto the reused card while one exists. After
			// advancing to question 12, 16-12 = 4 > 3, so question 15 goes on it; at question 13
			// there is none and the card is hidden.
			if (QUESTIONS_COUNT - currentQuestion > (CARDS_COUNT - 1)) {
				setCardText(currentQuestion+(CARDS_COUNT -1), currentIndex);
				DebugLog.log(LOG_TAG, "Load data to old card");
			} else {
				cards[currentIndex].setVisibility(View.INVISIBLE);
				DebugLog.log(LOG_TAG, "No data, delete current data and hide the card");
			}
			// currentIndex moves only while questions remain. After the last one the quiz is
			// stored as done and the discovery screen opens.
			if (QUESTIONS_COUNT > currentQuestion) {
				currentIndex = newIndex;
			} else {
				PreferencesStore.setQuizDone(getApplicationContext(), true);
				openDiscovery();
			}
			updateProgress();
		} catch (NullPointerException n) {
            Crashlytics.getInstance().core.logException(n);
		}
	}
	
	private void rewindCards() {
		try {
			// The order passed to layoutCard below puts oldIndex in focus, the current card
			// second, oldIndex3 third and oldIndex2 at the back.
			int oldIndex = AppUtils.previousCarouselIndex(currentIndex);
			int oldIndex2 = AppUtils.previousCarouselIndex(oldIndex);
			int oldIndex3 = AppUtils.previousCarouselIndex(oldIndex2);
			cards[currentIndex].setOnTouchListener(null);
			cards[oldIndex3].bringToFront();
			cards[currentIndex].bringToFront();
			cards[oldIndex].bringToFront();
			questionLabels[oldIndex].setMaxWidth(questionLabels[oldIndex].getWidth());
			// Sets the current card back to rest before it moves to second position.
			resetCard(cards[currentIndex], 1);
			layoutCard(cards[oldIndex], 1);
			layoutCard(cards[currentIndex], 2);
			layoutCard(cards[oldIndex3], 3);
			layoutCard(cards[oldIndex2], 4);
			cards[oldIndex].setOnTouchListener(cardTouchListener);
			currentQuestion--;
			// The returning card is given the previous question's text and made visible again,
			// since advanceCards may have hidden it near the end or filled it with a later
			// question.
			setCardText(currentQuestion, oldIndex);
			cards[oldIndex].setVisibility(View.VISIBLE);
			currentIndex = oldIndex;
			updateProgress();
		} catch (NullPointerException n) {
            Crashlytics.getInstance().core.logException(n);
		}
		
	}

    private void recordAnswer(int answer) {
        // Built once from the credentials stored in preferences.
        if (serverApi == null) {
            Person user = new Person();
            PreferencesStore.loadCredentials(getApplicationContext(), user);
            serverApi = new ServerApi(getApplicationContext(), user);
        }
        // Sends the zero-based question index with the answer: 1 for yes, 0 for no.
        serverApi.sendQuiz(currentQuestion, answer);
    }

    private void answerYes(View card) {
        // With no network, or while a card is already moving, the card goes back to rest over 500
        // ms and nothing is recorded.
        if (!AppUtils.isNetworkAvailable(getApplicationContext(), true)
                || animating) {
            resetCard(card, 500);
            return;
        }

        // Swiping the help card (-1) sends no answer.
        if (currentQuestion >= 0) recordAnswer(1);
        animating = true;
        // Type 1 flies the card out to the right; advanceCards runs when that animation ends.
        animateCard(card, 1);
	}
	
	private void answerNo(View card) {
        if (!AppUtils.isNetworkAvailable(getApplicationContext(), true)
                || animating) {
            resetCard(card, 500);
            return;
        }

        if (currentQuestion >= 0) recordAnswer(0);
        animating = true;
        // Type 3 flies the card out to the left.
        animateCard(card, 3);
	}
	
	private void goBack() {
		// There is no going back from the first question or the help card. animating is cleared by
		// the focus animation that rewindCards starts through layoutCard.
		if (currentQuestion > 0) {
			animating = true;
			rewindCards();
		}
	}
	
	private void computeSizes() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		progressPadding = AppUtils.dpToPx(60, getApplicationContext());
		
		// Drag threshold
		dragThreshold = AppUtils.dpToPx(48, getApplicationContext());		
		
		// Margins in dp. The tablet set applies when the sw600dp boolean resource is true, and
		// each value is converted to pixels with AppUtils.dpToPx.
		int focusSideMarginTablet = 50;
		int focusBottomMarginTablet = 200;
		int sideMarginTablet = 60;
		int sideBottomMarginTablet = 193;		
		int stackSideMarginTablet = 70;
		int stackBottomMarginTablet = 186;
		int cardTopMarginTablet = 200;
		
		// Top and bottom margins
		int focusSideMarginPhone = 15;
		int focusBottomMarginPhone = 140;
		int sideMarginPhone = 25;
		int sideBottomMarginPhone = 133;
		int stackSideMarginPhone = 35;
		int stackBottomMarginPhone = 126;
        int cardTopMarginPhone = 80;
		
        if (getResources().getBoolean(R.bool.sw600dp)) {
			focusSideMargin = AppUtils.dpToPx(focusSideMarginTablet, getApplicationContext());
			focusBottomMargin = AppUtils.dpToPx(focusBottomMarginTablet, getApplicationContext());
			sideMargin = AppUtils.dpToPx(sideMarginTablet, getApplicationContext());
			sideBottomMargin = AppUtils.dpToPx(sideBottomMarginTablet, getApplicationContext());		
			stackSideMargin = AppUtils.dpToPx(stackSideMarginTablet, getApplicationContext());
			stackBottomMargin = AppUtils.dpToPx(stackBottomMarginTablet, getApplicationContext());
			cardTopMargin = AppUtils.dpToPx(cardTopMarginTablet, getApplicationContext());
		} else {
			focusSideMargin = AppUtils.dpToPx(focusSideMarginPhone, getApplicationContext());
			focusBottomMargin = AppUtils.dpToPx(focusBottomMarginPhone, getApplicationContext());
			sideMargin = AppUtils.dpToPx(sideMarginPhone, getApplicationContext());
			sideBottomMargin = AppUtils.dpToPx(sideBottomMarginPhone, getApplicationContext());
			stackSideMargin = AppUtils.dpToPx(stackSideMarginPhone, getApplicationContext());
			stackBottomMargin = AppUtils.dpToPx(stackBottomMarginPhone, getApplicationContext());
			cardTopMargin = AppUtils.dpToPx(cardTopMarginPhone, getApplicationContext());
		}
	}
	
	
	private void setupClickListeners() {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Yes and no check animating inside answerYes and answerNo; back and next check it
				// here.
				switch (view.getId()) {
				case R.id.btn_yes:
					answerYes(cards[currentIndex]);
					break;
				case R.id.btn_no:
					answerNo(cards[currentIndex]);
					break;
				case R.id.btn_back:
					if (!animating) goBack();
					break;
				case R.id.btn_next:
					if (!animating) {
						animating = true;
						// Next skips the question by flying the card out to the top without
						// recording an answer.
						animateCard(cards[currentIndex], 0);
					}
					break;

				default:
					break;
				}
			}
		};
		btn_next.setOnClickListener(clickListener);
		btn_yes.setOnClickListener(clickListener);
		btn_no.setOnClickListener(clickListener);
		btn_back.setOnClickListener(clickListener);

		// refreshCards and showCards, called later in onCreate, index into these arrays.
		cards[0] = (CardView) findViewById(R.id.card1);
		cards[1] = (CardView) findViewById(R.id.card2);
		cards[2] = (CardView) findViewById(R.id.card3);
		cards[3] = (CardView) findViewById(R.id.card4);
		numberLabels[0] = (TextView) findViewById(R.id.tv_num1);
		numberLabels[1] = (TextView) findViewById(R.id.tv_num2);
		numberLabels[2] = (TextView) findViewById(R.id.tv_num3);
		numberLabels[3] = (TextView) findViewById(R.id.tv_num4);
		questionLabels[0] = (TextView) findViewById(R.id.tv_quest1);
		questionLabels[1] = (TextView) findViewById(R.id.tv_quest2);
		questionLabels[2] = (TextView) findViewById(R.id.tv_quest3);
		questionLabels[3] = (TextView) findViewById(R.id.tv_quest4);
		topLayers[0] = (FrameLayout) findViewById(R.id.top1);
		topLayers[1] = (FrameLayout) findViewById(R.id.top2);
		topLayers[2] = (FrameLayout) findViewById(R.id.top3);
		topLayers[3] = (FrameLayout) findViewById(R.id.top4);
	}
	
	private void refreshCards() {
		for (int i = 0; i < CARDS_COUNT; i++) {
			layoutCard(cards[i], i+1);
		}
	}
	
	private void createTouchListener() {
		cardTouchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw screen coordinates are used rather than view-relative ones, because the view
				// itself moves during the drag.
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					rememberTouchOffset(v, X, Y);
					touchDownX = X;
					touchDownY = Y;
					grabOffsetY = Y - touchOffsetY;
					cardHeight = v.getHeight();
					// TOP SWIPE DIRECTION
					if (Y < ((cardHeight/2 + grabOffsetY) + dragThreshold) ) {
						swipeDirection = 0;
					} else {
					// BOTTOM SWIPE DIRECTION
						swipeDirection = 1;
					}
					break;
				
				case MotionEvent.ACTION_UP :
					// A release more than 200 px right of the press answers yes, and more than 200
					// px left answers no. Every other release, whether a vertical drag, a tap or a
					// small move, returns the card over 500 ms.
					if(touchDownX + 200 <  X) {
						answerYes(v);
					} else if ( touchDownX > X + 200) {
						answerNo(v);
					} else if ( touchDownY + 200 + 100 <  Y ) { // + buffer
                        resetCard(v, 500);
					} else if ( touchDownY > Y + 200+ 100 ) { // + buffer
                        resetCard(v, 500);
					} else if ( touchDownX + 5 >= X && (touchDownX <= X+5) &&
							touchDownY + 5 + 100 >= Y && touchDownY <= Y + 100 + 5) {  // + buffer
						resetCard(v, 500);
					} else {
                        resetCard(v, 500);
					}
					break;
						
				case MotionEvent.ACTION_MOVE:
					// The tilt is one degree per 30 px of horizontal drag, with integer division,
					// so 90 px gives 3. It is clockwise for a right drag grabbed in the top half
					// and reversed for the bottom half.
					v.setX(X - touchOffsetX);
					v.setY(Y - touchOffsetY);
					if (swipeDirection == 0) {
						v.setRotation((X-touchDownX)/30);
					} else {
						v.setRotation((touchDownX-X)/30);
					}
					int difference = (X-touchDownX) * MOVE_DISTANCE;
					updateSwipeFeedback(difference);
					break;
				}
				
				return true;
			}
		};
	}
	
	private void updateSwipeFeedback(int difference) {
		FrameLayout v = topLayers[currentIndex];
		// Beyond 100 px in either direction the label switches to No or Yes and a red or green
		// overlay fades in. Its alpha is (distance-100)*7/10, so 300 px gives 140.
		if (difference < -100) {

			numberLabels[currentIndex].setText("No");
			difference = (-difference-100)*7/10;
			int colorMix = Color.argb(difference, 220 , 0, 0);
			// Once the alpha would pass 255 the filter is no longer updated, so it keeps its last
			// value as the drag continues.
			if (difference<256) v.getBackground().setColorFilter(colorMix, PorterDuff.Mode.SRC_OVER);  
		} else if (difference > 100) {

			numberLabels[currentIndex].setText("Yes");
			difference = (difference-100)*7/10;
			int colorMix = Color.argb(difference, 0 , 220, 0);
			if (difference<256) v.getBackground().setColorFilter(colorMix, PorterDuff.Mode.SRC_OVER);  
		} else {
			// Within 100 px the overlay is cleared and the question number or help title is
			// restored.
			v.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_OVER);
			if (currentQuestion == - 1) {
				numberLabels[currentIndex].setText(getResources().getString(R.string.help_card_title));
			} else {
				numberLabels[currentIndex].setText((currentQuestion + 1) + "/" + QUESTIONS_COUNT);
			}
		}
	}
	
	private void animateCard(View view, int type) {
		float toX = 0, toY = 0, // Translation target
    		toR = 0; // Rotation target
    	// Horizontal exits rotate 50 degrees in a direction that depends on which half was
    	// grabbed. Vertical exits end with rotation 0, and any other type animates the card back
    	// to 0.
    	switch (type) {
    	case 1 : toX = 2000; // Out to the right
			if (swipeDirection == 0) {
				toR = 50;
			} else {
				toR = -50;
			}
			break;
    	case 3 : toX = -2000; // Out to the left
			if(swipeDirection == 0) {
				toR = -50;
			} else {
				toR = 50;
			}
			break;
    	case 0 : toY = -2000; // Out to the top
			break;
    	case 2 : toY = 2000; // Out to the bottom
			break;
    	}
    	// Each animator starts from the card's current translation and rotation, so a card
    	// released mid-drag continues from where it is.
    	ObjectAnimator tX = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), toX );
        tX.setDuration(500);
        ObjectAnimator tY = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), toY ); 
        tY.setDuration(500);
        ObjectAnimator tR = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), toR ); 
        tR.setDuration(500);
    
	    AnimatorSet set = new AnimatorSet();
	    set.play(tX).with(tY).with(tR);
	    // All three run together for 500 ms. advanceCards is triggered from the end callback, so
	    // the card order changes only once the card is off screen.
	    set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Advance only while the card array is still intact
                if (cards != null && cards.length == CARDS_COUNT) {
                    advanceCards();
                }
            }
        });
	    set.start();
	}
	
	private void resetCard(View view, int duration) {
		// The overlay and label reset always target currentIndex, so callers pass the focused
		// card.
		FrameLayout v = topLayers[currentIndex];
		v.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_OVER);
		if (currentQuestion == - 1) {
			numberLabels[currentIndex].setText(getResources().getString(R.string.help_card_title));
		} else {
			numberLabels[currentIndex].setText((currentQuestion + 1) + "/" + QUESTIONS_COUNT);
		}
		
		// Calls on the same view's animator combine, so translation and rotation return to 0
		// together over the given duration.
		view.animate().translationX(0).setDuration(duration);
		view.animate().translationY(0).setDuration(duration);
		view.animate().rotation(0).setDuration(duration);
	}
	
	private void layoutCard(final CardView card, int number) {
		
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) card
				.getLayoutParams();

		// Positions 2 to 4 jump straight to their margins; position 1 animates to the focus
		// margins instead. Any other number changes nothing.
		switch (number) {
		case 2:
			params.setMargins(sideMargin, cardTopMargin, sideMargin, sideBottomMargin);
			card.setLayoutParams(params);
			break;			
		case 3:
		case 4: // Set stacked position
			params.setMargins(stackSideMargin, cardTopMargin, stackSideMargin, stackBottomMargin);
			card.setLayoutParams(params);
			break;
		}
		if (number == 1) { // Animate to focused position
		Animation an = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				
				// Interpolates linearly from the side margins to the focus margins, leaving the
				// top margin as it is. With side and focus margins of 50 and 30 px, halfway gives
				// 40 px.
				float oldMargin = sideMargin;
				float newMargin = focusSideMargin;
				float oldBottomMargin = sideBottomMargin;
				float newBottomMargin = focusBottomMargin;
				
				float margin = oldMargin + (newMargin - oldMargin) * interpolatedTime;
				
				params.leftMargin = (int) margin;
				params.rightMargin = (int) margin;
				params.bottomMargin = (int) (oldBottomMargin + (newBottomMargin - oldBottomMargin) * interpolatedTime);
				card.setLayoutParams(params);
				}
			};
		an.setDuration(300);
		an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of this focus animation clears animating, so buttons and swipes work
                // again.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
		card.startAnimation(an);
		}
	}

	private void rememberTouchOffset(View view, int X, int Y) {
		final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		touchOffsetX = X - lParams.leftMargin;
		touchOffsetY = Y - lParams.topMargin;
	}
	
	
	private void openDiscovery() {
		// Finishes the quiz and starts LookingActivity with newDiscoveryOptions set. Clearing the
		// task leaves the quiz off the back stack.
		this.finish();
		Intent intent = new Intent(this, LookingActivity.class);
        // Start discovery in a fresh task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("newDiscoveryOptions", true);
		startActivity(intent);
		// Shows an ad, then loads the next one.
		startAppAd.showAd();
		startAppAd.loadAd();
	}
	
	private void openQuizDialog() {
		startActivity(new Intent(this, QuizDialog.class));
	}
	
	private void openExitDialog() {
		Intent intent = new Intent(this, QuizDialog.class);
		// The onExit extra marks this launch of QuizDialog as the exit case, unlike
		// openQuizDialog.
		intent.putExtra("onExit", true);
		startActivity(intent);
	}
	
	private void updateProgress() {
		// The bar grows one section per answered question: a 1080 px screen with 180 px padding
		// gives (1080-180)/16 = 56 px, so it is 280 px wide at question 5. At 0 or -1 the width is
		// left as it is.
		if (currentQuestion > 0) {
			int section = (screenWidth - progressPadding) / QUESTIONS_COUNT;
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) 
					progressLine.getLayoutParams();
			params.width = section * currentQuestion;
			progressLine.setLayoutParams(params);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
		if (openDiscovery) {
			openDiscovery();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}
	
	@Override
	public void onDestroy() {
        DebugLog.log(LOG_TAG, "onDestroy()");
		super.onDestroy();
        //Null all items in onDestroy
        cards[currentIndex].setOnTouchListener(null);
        cardTouchListener = null;
        btn_next.setOnClickListener(null);
        btn_yes.setOnClickListener(null);
        btn_no.setOnClickListener(null);
        btn_back.setOnClickListener(null);
        clickListener = null;
        questions = null;
        for (int i = 0; i < CARDS_COUNT; i++){
            cards[i] = null;
            numberLabels[i] = null;
            questionLabels[i] = null;
			topLayers[i] = null;
        }
        System.gc();
	}
	
	@Override
	public void onBackPressed() {
		// System back opens the exit dialog instead of finishing directly.
		openExitDialog();
	}
}
