/*
 * Measures each child as a square of mChildSize and places the children evenly along an arc around
 * a point half a child above its bottom centre. switchState sets the expanded flag, fades every
 * child in or out, makes children clickable only when expanded, and requests a layout. onLayout
 * then reads the flag to put the children on the arc or stack them all at that centre point.
 */
package com.fennenor.app.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out on an arc between two angles around its bottom centre when expanded; when
 * collapsed they sit hidden at the centre. Angles are in degrees, 0 pointing right and growing
 * clockwise, so 180 to 360 is the upper half.
 */
public class ArcLayout extends ViewGroup {
    private static final int DEFAULT_CHILD_SIZE = 120;
    private static final long ANIMATION_DURATION = 250;

    private int mChildSize = DEFAULT_CHILD_SIZE;
    private float mFromDegrees = 270.0f;
    private float mToDegrees = 360.0f;
    private boolean mExpanded = false;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setArc(float fromDegrees, float toDegrees) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        requestLayout();
    }

    public int getChildSize() {
        return mChildSize;
    }

    public void setChildSize(int childSize) {
        mChildSize = childSize;
        requestLayout();
    }

    /**
     * Expands a collapsed layout or collapses an expanded one; wasExpanded is the state it
     * leaves.
     */
    public void switchState(boolean showAnimation, boolean wasExpanded) {
        // The new state is the opposite of wasExpanded, not of mExpanded.
        mExpanded = !wasExpanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Cancelling first stops an unfinished fade from an earlier toggle from overriding
            // this one.
            child.animate().cancel();
            if (showAnimation) {
                child.animate().alpha(mExpanded ? 1 : 0).setDuration(ANIMATION_DURATION);
            } else {
                child.setAlpha(mExpanded ? 1 : 0);
            }
            child.setClickable(mExpanded);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float centerX = (r - l) / 2f;
        float centerY = (b - t) - mChildSize / 2f;
        // Largest radius that keeps every child inside the view, never negative. For a 600 by 400
        // view with 120 px children, the centre is (300, 340) and the radius is min(300, 340) - 60
        // = 240.
        float radius = Math.max(0, Math.min(centerX, centerY) - mChildSize / 2f);
        // Spreads the children over the arc with both ends included; a single child sits at
        // mFromDegrees. With 4 children from 270 to 360 the step is 30, so with the numbers above
        // the first child centres at (300, 100).
        float step = count > 1 ? (mToDegrees - mFromDegrees) / (count - 1) : 0;

        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(mFromDegrees + step * i);
            float x = mExpanded ? centerX + (float) (radius * Math.cos(angle)) : centerX;
            float y = mExpanded ? centerY + (float) (radius * Math.sin(angle)) : centerY;
            int left = Math.round(x - mChildSize / 2f);
            int top = Math.round(y - mChildSize / 2f);
            getChildAt(i).layout(left, top, left + mChildSize, top + mChildSize);
        }
    }
}
