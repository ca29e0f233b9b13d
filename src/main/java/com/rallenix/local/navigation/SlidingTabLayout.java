/*
 * The strip keeps one LinearLayout of tabs inside a horizontal scroll view and mirrors the pager
 * through a page change listener added in setViewPager. That listener stores the current page and
 * scroll fraction, scrolls the strip and requests a redraw. dispatchDraw then paints the underline
 * from those two stored fields. A static weak reference to the last strip passed to setViewPager
 * lets setTabIcon reach it from anywhere, on any thread, without holding an instance.
 */
package com.rallenix.local.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallenix.local.adapters.MyViewPager;
import com.rallenix.local.adapters.SectionsPagerAdapter;

import java.lang.ref.WeakReference;

/**
 * Tab strip over the main pager: one custom tab view per page, sharing the width equally. An
 * ImageView tab shows the page's icon (SectionsPagerAdapter.getPageIcon) with the title as
 * its description, a TextView tab shows the title. Tapping a tab selects its page, and a line
 * under the tabs follows the pager. setTabIcon changes an icon of the strip last connected to a
 * pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * A weak reference does not keep the strip alive, so once the strip is collected setTabIcon
     * finds null and returns.
     */
    private static WeakReference<SlidingTabLayout> current;

    /**
     * This is the only child of the scroll view, and its children are the tabs in page order.
     * showIcon, onPageScrolled and dispatchDraw all rely on child index equalling page position.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    /**
     * This is 3 dp in whole pixels, truncated, so a density of 2.0 gives 6 px.
     */
    private final int indicatorHeight;
    /**
     * Zero means no custom layout, so each tab is a bare ImageView and tabContent returns the tab
     * itself.
     */
    private int tabViewLayoutId;
    private int tabViewId;
    /**
     * The page at the left of the current scroll, plus the fraction from 0 towards the next page,
     * which dispatchDraw uses to place the underline.
     */
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width, so the weighted tabs fill
        // it whenever they fit.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.WHITE);
    }

    /**
     * Each tab is inflated from layoutId; viewId names the ImageView or TextView inside it.
     */
    public void setCustomTabView(int layoutId, int viewId) {
        tabViewLayoutId = layoutId;
        tabViewId = viewId;
    }

    /**
     * The layout and view ids are read only while tabs are built here, so setCustomTabView must be
     * called before this method.
     */
    public void setViewPager(final MyViewPager viewPager, SectionsPagerAdapter adapter) {
        tabStrip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = tabViewLayoutId != 0
                    ? LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false)
                    : new ImageView(getContext());
            View content = tabContent(tab);
            CharSequence title = adapter.getPageTitle(i);
            if (content instanceof ImageView) {
                ((ImageView) content).setImageResource(adapter.getPageIcon(i));
                content.setContentDescription(title);
            } else if (content instanceof TextView) {
                ((TextView) content).setText(title);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives each tab an equal share, so with four pages each
            // tab takes a quarter of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both values are kept because dispatchDraw reads them, and invalidate makes it
                // draw again with the new values.
                selectedPosition = position;
                selectionOffset = positionOffset;
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // This slides the strip from the tab's left edge towards the next tab. A tab
                    // at left 0 and width 200, scrolled halfway, gives scrollX 100.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Selected state lets tab layouts style the current tab through their own
                // selectors.
                markSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // This sets the underline and the selection for the current page straight away, without
        // waiting for a scroll callback.
        selectedPosition = viewPager.getCurrentItem();
        selectionOffset = 0f;
        markSelected(selectedPosition);
        // The strip becomes the target of setTabIcon, replacing any strip connected before it.
        current = new WeakReference<>(this);
    }

    /**
     * Shows drawableRes as the icon of tab number tab. Does nothing when no strip is connected or
     * the tab does not exist; off the main thread the change is posted to it.
     */
    public static void setTabIcon(final int drawableRes, final int tab) {
        final SlidingTabLayout layout = current != null ? current.get() : null;
        if (layout == null) {
            return;
        }
        // Views may only be changed on the main thread, so from other threads the change is posted
        // to this view's queue.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    layout.showIcon(drawableRes, tab);
                }
            });
        } else {
            layout.showIcon(drawableRes, tab);
        }
    }

    private void showIcon(int drawableRes, int tab) {
        // getChildAt returns null for an index outside the tabs, so an unknown tab number changes
        // nothing.
        View view = tabStrip.getChildAt(tab);
        View content = view != null ? tabContent(view) : null;
        if (content instanceof ImageView) {
            ((ImageView) content).setImageResource(drawableRes);
        }
    }

    private View tabContent(View tab) {
        // If no view id is set or the id isn't inside the tab, the tab itself counts as its
        // content.
        View content = tabViewId != 0 ? tab.findViewById(tabViewId) : null;
        return content != null ? content : tab;
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no tabs this is null, and nothing beyond the children is drawn.
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(selectedPosition + 1);
        // The underline moves between the current tab and the next one. With offset 0.25, a tab at
        // 0..100 and the next at 100..200, it spans 25..125.
        if (next != null && selectionOffset > 0f) {
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        // The underline is drawn after the children, so it lies over them along the bottom edge.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
