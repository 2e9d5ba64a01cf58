/*
 * A SwipeRefreshLayout that starts disabled, uses the shared loading colors, and enables
 * pull-to-refresh only once a refresh listener is set.
 */
package com.fennenor.app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennenor.app.util.ColorUtil;

public class PullToRefreshLayout extends SwipeRefreshLayout {
    public PullToRefreshLayout(Context context) {
        super(context);
        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Stays disabled until setOnRefreshListener runs, so pulling does nothing in layouts that
        // never register a listener.
        setEnabled(false);

        setColorSchemeColors(ColorUtil.getLoadingColors());
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        setEnabled(true);
        super.setOnRefreshListener(listener);
    }
}
