/*
 * Offers four fixed general questions as tappable rows and sends the tapped one to an opponent.
 * onCreateView binds the rows, builds a Person and an Opponent from the hosting activity's intent
 * extras, and hides the price view for female users. It then attaches one shared click listener to
 * all four rows. The listener maps the row id to a question number and text, sets static flags on
 * MatchFragment and ViewFragment, and sends the question through MessageSender. When the intent
 * has no extras, no listener is attached and the rows do nothing.
 */
package com.rallenix.local.fragments.gifts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.MessageSender;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.fragments.MatchFragment;
import com.rallenix.local.fragments.ViewFragment;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

public class GeneralQuestionsFragment extends Fragment {

    /**
     * Filled by ButterKnife.bind and cleared by unbind; package-private so the binder class can
     * assign them.
     */
    @Bind(R.id.q1)
    LinearLayout q1;
    @Bind(R.id.q2)
    LinearLayout q2;
    @Bind(R.id.q3)
    LinearLayout q3;
    @Bind(R.id.q4)
    LinearLayout q4;
    private Person person;
    private Opponent opponent;
    private View.OnClickListener onClickListener;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static GeneralQuestionsFragment newInstance(int sectionNumber) {
        GeneralQuestionsFragment fragment = new GeneralQuestionsFragment();
        Bundle args = new Bundle();
        args.putInt("position", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public GeneralQuestionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_general_questions, container, false);
        ButterKnife.bind(this, rootView);

        // Read from the activity's intent rather than the fragment arguments, so every fragment in
        // the same activity sees the same ids.
        Bundle data = getActivity().getIntent().getExtras();

        if (data != null) {
            person = new Person();
            opponent = new Opponent();

            // A missing key gives an empty string, not null.
            person.setId(data.getString("fb_id", ""));
            person.setKey(data.getString("key", ""));

            opponent.setFirstName(data.getString("fname", ""));
            opponent.setId(data.getString("oponent_id", ""));

            // createClickListener must run before setClickListeners, or the rows would receive a
            // null listener.
            hidePriceIfNeeded(rootView);
            createClickListener();
            setClickListeners();
        }

        return rootView;
    }

    private void hidePriceIfNeeded(View rootView) {
        if (ViewFragment.userIsFemale) {
            View price = rootView.findViewById(R.id.price);
            price.setVisibility(View.GONE);
        }
    }

    private void createClickListener() {
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids other than q1 to q4 fall through and send nothing.
                switch (view.getId()) {
                    case R.id.q1:
                        askQuestion(1, R.string.dialog_general_q1);
                        break;
                    case R.id.q2:
                        askQuestion(2, R.string.dialog_general_q2);
                        break;
                    case R.id.q3:
                        askQuestion(3, R.string.dialog_general_q3);
                        break;
                    case R.id.q4:
                        askQuestion(4, R.string.dialog_general_q4);
                        break;
                }

            }
        };
    }

    private void setClickListeners() {
        q1.setOnClickListener(onClickListener);
        q2.setOnClickListener(onClickListener);
        q3.setOnClickListener(onClickListener);
        q4.setOnClickListener(onClickListener);
    }

    private void askQuestion(int questionId, int questionTextId) {
        // Sets the same three static values that GiftsFragment and MutualQuestionsFragment set
        // before they send.
        MatchFragment.needsRefresh = true;
        ViewFragment.swipePending = true;
        ViewFragment.swipeDirection = 2;
        String text = getResources().getString(questionTextId);
        // Question ids here run from 1 to 4, in row order.
        new MessageSender(getActivity()).sendGeneralQuestion(questionId, text, person, opponent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
