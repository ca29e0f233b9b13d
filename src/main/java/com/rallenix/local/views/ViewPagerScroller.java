package com.rallenix.local.views;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller for a ViewPager whose page changes take a fixed time once setScrollDuration is called;
 * until then the pager's own durations apply.
 */
public class ViewPagerScroller extends Scroller {

    private int scrollDuration;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration > 0 ? scrollDuration : duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, 250);
    }
}
