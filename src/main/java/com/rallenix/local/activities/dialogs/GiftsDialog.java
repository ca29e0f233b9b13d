/*
 * Shows gifts in a ViewPager with a two-dot indicator. setupViewPager starts on page 50 plus the
 * stored position, and c1 and c2 follow the parity of the current page. It swaps the pager's
 * internal scroller for ViewPagerScroller so the scroll duration can be set. On its first run in a
 * process, and subject to a stored flag, it auto-scrolls to page 48 after 300 ms. onPause saves
 * the page parity and cancels that pending scroll.
 */
package com.rallenix.local.activities.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.RotatePageTransformer;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rallenix.local.R;
import com.rallenix.local.adapters.GiftsPagerAdapter;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.views.ViewPagerScroller;

import java.lang.reflect.Field;

public class GiftsDialog extends AppCompatActivity {

    /**
     * This field is static, so once it is true, no later GiftsDialog in the same process
     * auto-scrolls.
     */
    private static boolean animationPlayed = false;
    private static int savedPosition = 0;

    @Bind(R.id.view_pager)  ViewPager mViewPager;
    @Bind(R.id.c1)          ImageView c1;
    @Bind(R.id.c2)          ImageView c2;

    private ViewPagerScroller fixedScroller;

    private Handler autoScrollHandler;
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The duration is set to 1000 only after this scroll starts, which is the step the
            // early return in setupViewPager skipped.
            mViewPager.setCurrentItem(48, true);
            fixedScroller.setScrollDuration(1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gifts);

        ButterKnife.bind(this);

        setupViewPager(savedInstanceState);
    }

    private void setupViewPager(Bundle savedInstanceState) {
        GiftsPagerAdapter giftsPagerAdapter = new GiftsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(giftsPagerAdapter);

        mViewPager.setPageTransformer(true, new RotatePageTransformer());
        mViewPager.setOffscreenPageLimit(1);

        // The stored value is offset by 50, so a stored 1 opens on page 51 and a stored 0 opens on
        // page 50.
        savedPosition = PreferencesStore.getGiftsPosition(getApplicationContext()) + 50;
        DebugLog.log("ZAQ-GiftsDialog", "onCreate - savedPosition: " + savedPosition);

        if (savedPosition == 0) {
            savedPosition = 50;
        }

        mViewPager.setCurrentItem(savedPosition);
        updateIndicator(savedPosition);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // set indicator
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // replace the pager's scroller via reflection
        try {
            // Reflection replaces ViewPager's private mScroller field. If the field is missing or
            // cannot be set, the failure is only logged.
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            fixedScroller = new ViewPagerScroller(mViewPager.getContext());
            f.set(mViewPager, fixedScroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            DebugLog.log("Exception", "Scroller...");
        }

        // scroll automatically
        if(!animationPlayed && savedInstanceState == null) {
            animationPlayed = true;

            // check if already scrolled at least once
            if(!PreferencesStore.checkAndSetFlag(getApplicationContext(), "gifts_dialog_animation")) {
                autoScrollHandler = new Handler();
                autoScrollHandler.postDelayed(autoScrollRunnable, 300);
                return;
            }
        }

        fixedScroller.setScrollDuration(1000);
    }

    private void updateIndicator(int position) {
        // Only parity matters here: page 50 lights c1 and page 51 lights c2. A negative position
        // stays negative through wrapPosition, hits the default case, and leaves both dots
        // unchanged.
        switch (wrapPosition(position)) {
            case 0:
                c1.setImageResource(R.drawable.gift_scroll_circle);
                c2.setImageResource(R.drawable.gift_scroll_circle_not);
                break;

            case 1:
                c1.setImageResource(R.drawable.gift_scroll_circle_not);
                c2.setImageResource(R.drawable.gift_scroll_circle);
                break;

            default:
                break;
        }
    }

    // reduces a page position to 0 or 1
    private int wrapPosition(int position) {
        // The loop subtracts 2 per pass, for example 51, 49, and so on down to 1.
        while (position > 1) {
            position -= 2;
        }

        return position;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // save gift position
        savedPosition = wrapPosition(mViewPager.getCurrentItem());

        DebugLog.log("ZAQ-GiftsDialog", "onPause - savedPosition: " + savedPosition);

        PreferencesStore.setGiftsPosition(getApplicationContext(), savedPosition);

        // cancel the pending auto scroll if exited
        if (autoScrollHandler != null) {
            // Nulling the handler means a later onPause skips this step, and the auto-scroll is
            // not scheduled again on resume.
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollHandler = null;
        }
    }

}
