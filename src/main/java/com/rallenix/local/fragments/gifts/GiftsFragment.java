/*
 * Shows nine gift images and sends the tapped gift to an opponent. onCreateView binds the images
 * and reads ids, the opponent's first name and a view_fragment flag from the hosting activity's
 * intent extras. It then sets the title and attaches one shared click listener to all nine images.
 * The listener turns the tapped image into a gift id, and sendGift hands that id to MessageSender
 * with a callback. When the send completes and view_fragment was true, the callback sets static
 * flags on MatchFragment and ViewFragment and rates the opponent through ServerApi. Without
 * extras, nothing is wired and taps do nothing.
 */
package com.rallenix.local.fragments.gifts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.MessageSender;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.fragments.MatchFragment;
import com.rallenix.local.fragments.ViewFragment;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

public class GiftsFragment extends Fragment {

    @Bind(R.id.pr1)
    ImageView pr1;
    @Bind(R.id.pr2)
    ImageView pr2;
    @Bind(R.id.pr3)
    ImageView pr3;
    @Bind(R.id.pr4)
    ImageView pr4;
    @Bind(R.id.pr5)
    ImageView pr5;
    @Bind(R.id.pr6)
    ImageView pr6;
    @Bind(R.id.pr7)
    ImageView pr7;
    @Bind(R.id.pr8)
    ImageView pr8;
    @Bind(R.id.pr9)
    ImageView pr9;

    private Person person;
    private Opponent opponent;
    /**
     * Used both for the title and as the opponent's first name.
     */
    private String name;
    /**
     * Decides whether a completed send triggers the flag updates and the rating; the callback
     * reads it when it fires.
     */
    private boolean fromViewFragment;
    private View.OnClickListener onGiftClickListener;


    /**
     * Wraps showCoinsDialog as a Runnable; because it builds and shows a dialog, it has to run on
     * the UI thread.
     */
    Runnable showCoinsDialogTask = new Runnable() {
        @Override
        public void run() {
            showCoinsDialog();
        }
    };

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static GiftsFragment newInstance(int sectionNumber) {
        GiftsFragment fragment = new GiftsFragment();
        Bundle args = new Bundle();
        args.putInt("position", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public GiftsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_gift, container, false);
        ButterKnife.bind(this, rootView);

        // The extras come from the activity's intent, so they are shared with the other fragments
        // of that activity; missing keys default to empty strings.
        Bundle data = getActivity().getIntent().getExtras();

        if (data != null) {
            person = new Person();
            opponent = new Opponent();

            person.setId(data.getString("fb_id", ""));
            person.setKey(data.getString("key", ""));
            name = data.getString("fname", "");

            // Holds the "oponent_id" extra, which becomes the opponent's id below.
            String opponentName = data.getString("oponent_id", "");
            // Defaults to false, in which case sendGift's callback does nothing.
            fromViewFragment = data.getBoolean("view_fragment", false);

            opponent.setFirstName(name);
            opponent.setId(opponentName);

            setTitle(rootView);
            createClickListener();
            setClickListeners();
        }

        return rootView;

    }

    /**
     * The title is the resource text, then " to ", then name; when "fname" is absent, name is
     * empty and the title ends in " to ".
     */
    private void setTitle(View view) {
        ((TextView) view.findViewById(R.id.dialog_gifts_title))
                .setText(getResources().getString(R.string.dialog_gifts_title_female) + " to " + name);
    }

    private void createClickListener() {
        onGiftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each image maps to its number times 100, so pr1 gives 100, pr4 gives 400 and pr9
                // gives 900; any other id sends nothing.
                switch (view.getId()) {
                    case R.id.pr1:
                        sendGift(100);
                        break;
                    case R.id.pr2:
                        sendGift(200);
                        break;
                    case R.id.pr3:
                        sendGift(300);
                        break;
                    case R.id.pr4:
                        sendGift(400);
                        break;
                    case R.id.pr5:
                        sendGift(500);
                        break;
                    case R.id.pr6:
                        sendGift(600);
                        break;
                    case R.id.pr7:
                        sendGift(700);
                        break;
                    case R.id.pr8:
                        sendGift(800);
                        break;
                    case R.id.pr9:
                        sendGift(900);
                        break;
                }
            }
        };
    }

    private void setClickListeners() {
        pr1.setOnClickListener(onGiftClickListener);
        pr2.setOnClickListener(onGiftClickListener);
        pr3.setOnClickListener(onGiftClickListener);
        pr4.setOnClickListener(onGiftClickListener);
        pr5.setOnClickListener(onGiftClickListener);
        pr6.setOnClickListener(onGiftClickListener);
        pr7.setOnClickListener(onGiftClickListener);
        pr8.setOnClickListener(onGiftClickListener);
        pr9.setOnClickListener(onGiftClickListener);
    }

    private void sendGift(int giftId) {
        // The callback only acts when fromViewFragment is set; otherwise sending has no further
        // effect here.
        MessageSender.GiftCallback sendCallback = new MessageSender.GiftCallback() {
            @Override
            public void onSent() {
                if(fromViewFragment) {
                    MatchFragment.needsRefresh = true;
                    ViewFragment.swipePending = true;
                    ViewFragment.swipeDirection = 2;

                    // Rates the opponent by the id from the "oponent_id" extra, passing the value
                    // 2, the same number stored in swipeDirection above.
                    new ServerApi(getActivity(), person).rateUser(2, opponent.getId());

                }
            }
        };
        new MessageSender(getActivity()).sendGift(giftId, person, opponent, sendCallback);

    }

    private void showCoinsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.dialog_map_coins_text));
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Non-cancelable, so back presses and outside touches do not close the dialog; the OK
        // button, whose listener is empty, is the only way to dismiss it.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pr1 to pr9 through the binder so no destroyed views are kept.
        ButterKnife.unbind(this);
    }
}
