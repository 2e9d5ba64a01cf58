/*
 * A tab bar built from Tab text views inflated from tab_item. addTab gives each tab its child
 * index as position and selects only the first one. setSelectedNavigationItem marks the tab at the
 * given position as selected, clears all others and repaints them. A tab click notifies that tab's
 * listener, then asks the parent panel to select it, so a Tab must be a direct child of a
 * TabPanelView. Colors come from the application's ColorUtil: highlight for the selected tab,
 * header colors for the rest.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.util.ColorUtil;

public class TabPanelView extends LinearLayout {

    public TabPanelView(Context context) {
        super(context);
    }

    public TabPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Tab addTab(CharSequence title) {
        // Inflating with attachToRoot false gives the tab this panel's layout params without
        // adding it yet; addView follows below.
        Tab t = (Tab) LayoutInflater.from(getContext()).inflate(R.layout.tab_item, this, false);
        t.setText(title);

        // The first tab starts selected; each later tab gets one extra pixel of left margin,
        // separating it from the tab before it.
        if (getChildCount() == 0) {
            t.mSelected = true;
            t.updateState();
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) t.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin + 1, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            t.setLayoutParams(layoutParams);
        }

        // Read before addView, so the position equals the index the tab is about to take: 0 for
        // the first tab, 1 for the second.
        t.mPosition = getChildCount();

        addView(t);

        return t;
    }

    public void setSelectedNavigationItem(int position) {
        // A position outside 0 to childCount-1 leaves every tab unselected.
        for (int i = 0; i < getChildCount(); i++) {
            Tab tabHeader = (Tab) getChildAt(i);
            tabHeader.mSelected = position == i;
            tabHeader.updateState();
        }
    }

    /**
     * One tab header; its position and selection are set by the enclosing panel.
     */
    public static class Tab extends TextView {

        private TabListener mListener;
        private int mPosition;
        private boolean mSelected = false;
        private ColorUtil mColorUtil;

        public int getPosition() {
            return mPosition;
        }

        public Tab(Context context) {
            super(context);
            setDefaults();
        }

        public Tab(Context context, AttributeSet attrs) {
            super(context, attrs);
            setDefaults();
        }

        public Tab(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setDefaults();
        }

        public void updateState() {
            // mColorUtil stays null in edit mode, so colors are then left as inflated.
            if (mColorUtil == null)
                return;

            if (!mSelected) {
                setBackgroundColor(mColorUtil.getHeaderColor());
                setTextColor(mColorUtil.getHeaderTextColor());
            } else {
                setBackgroundColor(mColorUtil.getHighlightColor());
                setTextColor(mColorUtil.getAppTextColor());
            }
        }

        /**
         * Runs from every constructor; in edit mode only the click listener is installed.
         */
        protected void setDefaults() {
            if (!isInEditMode()) {
                mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
                setBackgroundColor(mColorUtil.getHeaderColor());
                setTextColor(mColorUtil.getHeaderTextColor());
                setAllCaps(false);
            }

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is set before the listener runs, so it already sees this tab
                    // selected; the panel call then repaints all tabs, and the parent must be a
                    // TabPanelView for the cast to succeed.
                    mSelected = true;
                    if (mListener != null)
                        mListener.onClicked(Tab.this);
                    ((TabPanelView) getParent()).setSelectedNavigationItem(mPosition);
                }
            });
        }


        public void setTabListener(TabListener listener) {
            mListener = listener;
        }

        public interface TabListener {
            void onClicked(Tab tab);
        }

    }
}
