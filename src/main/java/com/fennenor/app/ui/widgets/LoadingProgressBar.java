/*
 * A ProgressBar built in the horizontal style and made indeterminate; its loading state is just
 * its visibility, so setLoading shows it or removes it from layout and isLoading reads that back.
 */
package com.fennenor.app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A thin indeterminate bar shown while something loads.
 */
public class LoadingProgressBar extends ProgressBar {

    public LoadingProgressBar(Context context) {
        this(context, null);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }

    public boolean isLoading() {
        return getVisibility() == VISIBLE;
    }

    public void setLoading(boolean loading) {
        setVisibility(loading ? VISIBLE : GONE);
    }
}
