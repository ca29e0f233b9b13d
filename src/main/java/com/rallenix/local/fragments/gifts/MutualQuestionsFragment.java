/*
 * Lists the questions that both the user and the opponent answered with 1, and sends the tapped
 * one to the opponent. onCreateView loads question texts and the icon table, reads the Person and
 * Opponent from the activity's intent extras, starts loadAnswers, and attaches an adapter over
 * three parallel lists. Answers live in static fields shared by every instance. The user's answers
 * are fetched once and kept, while the opponent's are fetched again whenever the opponent id
 * differs from the cached one. The user fetch chains into the opponent fetch, which posts
 * refreshTask to the UI thread; that task shows a message or refills the lists and sets a new
 * adapter.
 */
package com.rallenix.local.fragments.gifts;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.MessageSender;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.adapters.MutualQuestionsAdapter;
import com.rallenix.local.fragments.MatchFragment;
import com.rallenix.local.fragments.ViewFragment;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import java.util.ArrayList;
import java.util.Arrays;

public class MutualQuestionsFragment extends Fragment {

    @Bind(R.id.tv_message)
    TextView tv_message;
    @Bind(R.id.my_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.lin_icons)
    LinearLayout lin_icons;
    private Person person;
    private Opponent opponent;
    /**
     * The received int is used both as an index into questions and as the sent question id. It
     * therefore has to be an original question index like those kept in questionIds, not a row
     * number of the filtered list.
     */
    private MutualQuestionsAdapter.OnQuestionClickListener listener;

    /**
     * Id of the opponent whose answers are held in opponentAnswers. It is set only after a
     * successful fetch, so loadAnswers can tell whether the cache fits the current opponent.
     */
    private static String opponentId;
    /**
     * The user's answers, one per question index, where 1 is the value filterQuestions looks for.
     * It stays null until the first successful fetch and is never cleared in this class.
     */
    public static int[] answers;
    private static int[] opponentAnswers;
    private int[] icons;
    private String questions[];
    /**
     * One counter per request, indexed by LOAD_ANSWERS and LOAD_OPPONENT_ANSWERS.
     */
    private int retryCounts[] = new int[2];

    /**
     * Parallel lists in which the n-th entries together describe the n-th row. filterQuestions
     * clears and refills them, and every adapter built here reads these same lists.
     */
    private ArrayList<Drawable> drawables = new ArrayList<>();
    private ArrayList<String> questionTexts = new ArrayList<>();
    private ArrayList<Integer> questionIds = new ArrayList<>();

    /**
     * State codes for showMessage; the first two also index retryCounts.
     */
    private static final int LOAD_ANSWERS = 0;
    private static final int LOAD_OPPONENT_ANSWERS = 1;
    private static final int NO_MUTUAL_QUESTIONS = 2;
    private static final int SHOW_QUESTIONS = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mutual_questions, container, false);
        ButterKnife.bind(this, rootView);

        listener = new MutualQuestionsAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(int position) {
                DebugLog.log("ZAQ-GiftsFragment", "Question id: " + position);
                sendQuestion(position, questions[position]);
            }
        };

        questions = getResources().getStringArray(R.array.mutual_questions);

        // setupIcons and loadExtras must run before loadAnswers, which reads person and opponent
        // at once and can reach filterQuestions, which needs the icons. setupRecycler comes last:
        // on the cached path the lists are already filled, and the adapter it creates shows them.
        setupIcons();
        loadExtras();
        loadAnswers();
        setupRecycler();

        if (ViewFragment.userIsFemale) {
            TextView price = (TextView) rootView.findViewById(R.id.price);
            price.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void loadExtras() {
        Bundle data = getActivity().getIntent().getExtras();

        if (data != null) {
            person = new Person();
            opponent = new Opponent();

            person.setId(data.getString("fb_id", ""));
            person.setKey(data.getString("key", ""));

            opponent.setFirstName(data.getString("fname", ""));
            opponent.setId(data.getString("oponent_id", ""));

        }
    }

    /**
     * Only indexes 2, 5, 6, 8, 9, 11, 12, 13 and 14 get a drawable; the rest stay 0.
     * filterQuestions loads icons[i] for each question it keeps, so every index that can be kept
     * needs a slot set here.
     */
    private void setupIcons() {
        icons = new int[15];
        icons[2] = R.drawable.m_tattoo;
        icons[5] = R.drawable.m_success;
        icons[6] = R.drawable.m_sport;
        icons[8] = R.drawable.m_married;
        icons[9] = R.drawable.m_night;
        icons[11] = R.drawable.m_camping;
        icons[12] = R.drawable.m_cuddle;
        icons[13] = R.drawable.m_alchol;
        icons[14] = R.drawable.m_vegan;
    }

    private void setupRecycler() {

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        MutualQuestionsAdapter mAdapter = new MutualQuestionsAdapter(drawables, questionTexts, questionIds, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadAnswers() {
        // No user answers yet starts the full fetch chain. Cached user answers with an unknown or
        // different opponent refetch only the opponent's answers, and a cache for the same
        // opponent is shown at once. For example, a cached opponentId "a" with a current id "b"
        // takes the second branch.
        if (answers == null)
            fetchUserAnswers();
        else if (opponentId == null || !opponentId.equals(opponent.getId()))
            fetchOpponentAnswers();
        else
            displayMutualQuestions();
    }

    private void displayMutualQuestions() {
        DebugLog.log("ZAQ-GiftsFragment", "" + Arrays.toString(answers));
        DebugLog.log("ZAQ-GiftsFragment", "" + Arrays.toString(opponentAnswers));

        if (answers == null)
            showMessage(LOAD_ANSWERS);
        else if (opponentAnswers == null)
            showMessage(LOAD_OPPONENT_ANSWERS);
        else
            filterQuestions();
    }

    private void filterQuestions() {
        drawables.clear();
        questionTexts.clear();
        questionIds.clear();

        boolean noMutualQuestions = true;

        // The loop runs over questions, so answers and opponentAnswers must be at least as long as
        // the questions array.
        for (int i = 0; i < questions.length; i++) {

            // A question is kept only if its text is longer than one character and both sides
            // answered 1; with answers[5] = 1 and opponentAnswers[5] = 0, index 5 is skipped.
            if (questions[i].length() > 1 && answers[i] == 1 && opponentAnswers[i] == 1) {
                DebugLog.log("ZAQ-GiftsFragment", "add question" + i);
                drawables.add(getResources().getDrawable(icons[i]));
                questionTexts.add(questions[i]);
                questionIds.add(i);

                noMutualQuestions = false;
            }

        }

        if (noMutualQuestions) {
            showMessage(NO_MUTUAL_QUESTIONS);
        } else {
            showResults();
        }
    }

    private void showResults() {
        showMessage(SHOW_QUESTIONS);
        DebugLog.log("ZAQ-GiftsFragment", "listDrawables.size(): " + drawables.size());
        DebugLog.log("ZAQ-GiftsFragment", "listQuestions.size(): " + questionTexts.size());

        MutualQuestionsAdapter mAdapter = new MutualQuestionsAdapter(drawables, questionTexts, questionIds, listener);
        // This field is null after onDestroyView has unbound the views while the fragment can
        // still be added, a case the isAdded check in refreshTask does not catch.
        if (mRecyclerView != null)
            mRecyclerView.setAdapter(mAdapter);
    }

    private void showMessage(int state) {
        // Returns early when the views are unbound. The first three states show the message text
        // and the icon row with the list hidden, and SHOW_QUESTIONS reverses that.
        if(mRecyclerView == null || tv_message == null || lin_icons == null)
            return;

        mRecyclerView.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
        lin_icons.setVisibility(View.VISIBLE);

        switch (state) {
            case LOAD_ANSWERS:
                tv_message.setText(getResources().getString(R.string.dialog_mutual_user_null));
                break;
            case LOAD_OPPONENT_ANSWERS:
                tv_message.setText(getResources().getString(R.string.dialog_mutual_opponent_null));
                break;
            case NO_MUTUAL_QUESTIONS:
                tv_message.setText(getResources().getString(R.string.dialog_mutual_no_mutual));
                break;
            case SHOW_QUESTIONS:
                mRecyclerView.setVisibility(View.VISIBLE);
                tv_message.setVisibility(View.GONE);
                lin_icons.setVisibility(View.GONE);
                break;
        }
    }

    private void sendQuestion(int questionId, String questionText) {
        MatchFragment.needsRefresh = true;
        ViewFragment.swipePending = true;
        ViewFragment.swipeDirection = 2;
        // questionId here is the zero-based index into the questions array.
        new MessageSender(getActivity()).sendMutualQuestion(questionId, questionText, person, opponent);
    }

    private void fetchUserAnswers() {
        ServerApi.AnswersListener listener = new ServerApi.AnswersListener() {
            @Override
            public void onLoaded(int[] answers) {
                retryCounts[LOAD_ANSWERS] = 0;
                // The parameter shadows the static field, so the class name is needed to assign
                // it.
                MutualQuestionsFragment.answers = answers;
                fetchOpponentAnswers();
            }

            @Override
            public void onError() {
                // On the last allowed failure the counter is reset to 0, so a later call gets a
                // full set of attempts again.
                if (canRetry(LOAD_ANSWERS))
                    fetchUserAnswers();
                else
                    retryCounts[LOAD_ANSWERS] = 0;
            }
        };

        new ServerApi(getActivity(), listener, person, person.getId()).getAnswers();
    }

    private void fetchOpponentAnswers() {
        ServerApi.AnswersListener listener = new ServerApi.AnswersListener() {
            @Override
            public void onLoaded(int[] answers) {
                retryCounts[LOAD_OPPONENT_ANSWERS] = 0;
                opponentId = opponent.getId();
                opponentAnswers = answers;

                if (getActivity() != null) {
                    // runOnUiThread makes the view changes happen on the UI thread, and the
                    // getActivity check skips them if the fragment is no longer attached.
                    getActivity().runOnUiThread(refreshTask);
                }
            }

            @Override
            public void onError() {
                if (canRetry(LOAD_OPPONENT_ANSWERS))
                    fetchOpponentAnswers();
                else
                    retryCounts[LOAD_OPPONENT_ANSWERS] = 0;
            }
        };

        new ServerApi(getActivity(), listener, person, opponent.getId()).getAnswers();
    }

    // Allows up to three attempts per request.
    private boolean canRetry(int id) {
        // For example, the first error makes the count 1 and the second makes it 2, both below 3,
        // so each one retries; the third makes it 3 and returns false. A success resets the count
        // to 0.
        retryCounts[id]++;
        if (retryCounts[id] < 3)
            return true;
        else
            return false;
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Skips the update if the fragment was removed while the request ran.
            if (MutualQuestionsFragment.this.isAdded())
                displayMutualQuestions();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

}
