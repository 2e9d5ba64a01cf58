/*
 * Builds its two children in code: a full-size notification icon, then a white-on-red count text
 * at the top end corner, added second so it draws over the icon. setUnread writes the number and
 * shows it only when it is above zero.
 */
package com.fennenor.app.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;

/**
 * The header's notifications icon with the unread count over it; the count hides at zero.
 */
public class NotificationsIndicatorLayout extends FrameLayout {
    private final TextView mCount;

    public NotificationsIndicatorLayout(Context context) {
        this(context, null);
    }

    public NotificationsIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_notification);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCount = new TextView(context);
        mCount.setTextColor(Color.WHITE);
        mCount.setBackgroundColor(Color.RED);
        addView(mCount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Starts with the count hidden; negative values also hide it.
        setUnread(0);
    }

    public void setUnread(int unread) {
        mCount.setText(String.valueOf(unread));
        mCount.setVisibility(unread > 0 ? VISIBLE : GONE);
    }

}
