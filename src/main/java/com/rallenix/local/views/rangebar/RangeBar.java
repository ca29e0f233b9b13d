/*
 * Draws a line with evenly spaced ticks and two circular thumbs, and maps touches to tick indexes.
 * Drawing and touch hit-testing both go through tickX, so positions and indexes convert the same
 * way in both directions. A press picks which thumb to drag. Each later move and the release snap
 * that thumb to the nearest tick without crossing the other thumb.
 */
package com.rallenix.local.views.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of ticks with two thumbs, left index never above right index. Pressing or dragging moves
 * the nearer thumb to the nearest tick; every change of the indexes is reported to the listener.
 */
public class RangeBar extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * This is at least 2, which keeps tickCount - 1 from being zero in tickX and nearestTick.
     */
    private int tickCount = 2;
    private int leftIndex = 0;
    private int rightIndex = 1;
    /**
     * It is chosen on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.rgb(0x33, 0x99, 0xcc));
    }

    /**
     * Sets the number of ticks (at least 2) and moves the thumbs to both ends.
     */
    public void setTickCount(int tickCount) {
        this.tickCount = Math.max(2, tickCount);
        setIndexes(0, this.tickCount - 1);
    }

    /**
     * Puts the thumbs on these ticks, each kept within the bar and left not above right, and
     * reports them to the listener even when they did not move.
     */
    public void setRangeIndexes(int leftIndex, int rightIndex) {
        this.leftIndex = clamp(leftIndex);
        // The right index is raised to the left one rather than swapped, so setRangeIndexes(5, 2)
        // with 10 ticks gives 5 and 5.
        this.rightIndex = Math.max(this.leftIndex, clamp(rightIndex));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, this.leftIndex, this.rightIndex);
        }
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    private void setIndexes(int left, int right) {
        // The values are compared before assigning, so the listener fires only on a real change,
        // unlike in setRangeIndexes.
        boolean changed = left != leftIndex || right != rightIndex;
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (changed && listener != null) {
            listener.onRangeChanged(this, leftIndex, rightIndex);
        }
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float tickX(int index) {
        float start = getPaddingLeft() + thumbRadius();
        float end = getWidth() - getPaddingRight() - thumbRadius();
        // Example: width 220, no padding, radius 10 and 5 ticks give start 10 and end 210, so
        // index 2 lands at 10 + 200 * 2 / 4 = 110.
        return start + (end - start) * index / (tickCount - 1);
    }

    private int nearestTick(float x) {
        float start = tickX(0);
        float end = tickX(tickCount - 1);
        // When the view is no wider than two thumb radii, end is not past start and the division
        // below would be by zero or a negative span, so index 0 is returned.
        if (end <= start) {
            return 0;
        }
        // Rounds the fraction of the span to the nearest tick and clamps it, so touches past
        // either end land on the first or last tick. In the example above, x 160 gives round(150 /
        // 200 * 4) = 3.
        return clamp(Math.round((x - start) / (end - start) * (tickCount - 1)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is three thumb radii plus vertical padding; the width takes what the
        // parent offers.
        int height = resolveSize((int) (3 * thumbRadius()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, linePaint);
        float tickHalf = 4 * density;
        for (int i = 0; i < tickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, y - tickHalf, x, y + tickHalf, linePaint);
        }
        canvas.drawCircle(tickX(leftIndex), y, thumbRadius(), thumbPaint);
        canvas.drawCircle(tickX(rightIndex), y, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int tick = nearestTick(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Distances are measured to the thumbs' current positions, so a press nearer the
                // right thumb drags it even if it lies left of the left thumb's tick range.
                float toLeft = Math.abs(event.getX() - tickX(leftIndex));
                float toRight = Math.abs(event.getX() - tickX(rightIndex));
                // With both thumbs on one tick, the side of the press decides.
                draggingLeft = toLeft < toRight || (toLeft == toRight && event.getX() < tickX(leftIndex));
                // Stops a scrolling parent from taking over the gesture once the thumb drag has
                // begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(tick);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                moveThumb(tick);
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(int tick) {
        if (draggingLeft) {
            // The left thumb may not pass the right one, so a drag beyond it pins the left index
            // at rightIndex; the else branch mirrors this for the right thumb.
            setIndexes(Math.min(tick, rightIndex), rightIndex);
        } else {
            setIndexes(leftIndex, Math.max(tick, leftIndex));
        }
    }

    public interface OnRangeBarChangeListener {
        void onRangeChanged(RangeBar rangeBar, int leftIndex, int rightIndex);
    }
}
