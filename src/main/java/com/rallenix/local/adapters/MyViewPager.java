/*
 * A ViewPager that checks static state of ViewFragment so that a press starting on the first card
 * is left to the card. An IllegalArgumentException from the base touch handling is caught and
 * reported as not handled.
 */
package com.rallenix.local.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rallenix.local.fragments.ViewFragment;

public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A press that starts above the bottom of the first card is not handled by the pager while the card is shown
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested, and only while a first card exists; visibleToUser must be
        // set and noOneAround clear.
        if (event.getAction() == MotionEvent.ACTION_DOWN && ViewFragment.firstCard != null) {
            final float touchY = event.getY();
            final int height = ViewFragment.firstCard.getHeight();
            if(((ViewFragment.visibleToUser) && (!ViewFragment.noOneAround)) && (touchY < height)) {
                // Returning false here means the pager does not take over the gesture, so the
                // views under it keep it.
                return false;
            }
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Declining the down event here means the pager receives no further events of that
		// gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN && ViewFragment.firstCard != null) {
            final float touchY = event.getY();
            final int height = ViewFragment.firstCard.getHeight();
            if(((ViewFragment.visibleToUser) && (!ViewFragment.noOneAround)) && (touchY < height)) {
                return false;
            }
        }
		try
		{
			return super.onTouchEvent(event);
		}
        catch (IllegalArgumentException e)
        {
            return false;
        }
	}
}
