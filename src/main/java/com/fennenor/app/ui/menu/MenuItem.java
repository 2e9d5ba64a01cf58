/*
 * A single bottom-bar entry whose selection state is the visibility of a child tagged "selected".
 * The XML constructor reads icon, title, disabled and initial-selection values from styled
 * attributes and caches the loading and content views that setSelected and setLoading animate.
 * isEnabled lets the disabled attribute override the view's own flag, and the bottom layouts read
 * it to decide whether to attach listeners.
 */
package com.fennenor.app.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.widgets.LoadingProgressBar;
import com.fennenor.app.util.ColorUtil;

public class MenuItem extends FrameLayout {

    private ColorUtil mColorUtil;
    private LoadingProgressBar mLoadingView;
    private View mContentView;
    /**
     * When the boolean at index 20 is true, isEnabled reports false whatever setEnabled was given.
     */
    private boolean mDisabled;

    public MenuItem(Context context) {
        super(context);
        init(getContext());
    }

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getContext());
        applyAttrs(attrs);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.menu_item, this);

        if(!isInEditMode()) {
            mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
        }
    }

    @Override
    public boolean isEnabled() {
        return mDisabled?false:super.isEnabled();
    }

    @Override
    public boolean isSelected() {
        // Selection lives only in this child's visibility, not in the View's own selected flag.
        return findViewWithTag("selected").getVisibility() == View.VISIBLE;
    }

    @Override
    public void setSelected(boolean selected) {
        // The loading indicator fades only on a selected-to-unselected change, so deselecting an
        // already unselected item starts no animation.
        if(isSelected() && !selected) {
            mLoadingView.animate().alpha(0).setDuration(250).setListener(null);
        }

        // INVISIBLE rather than GONE keeps the child's space in the layout.
        findViewWithTag("selected").setVisibility(selected? View.VISIBLE: View.INVISIBLE);
    }

    public void setLoading(boolean loading) {
        // Cross-fades the two views over 250 ms; a null listener clears any left on these
        // animators by earlier calls.
        mContentView.animate().alpha(loading ? 0 : 1).setDuration(250).setListener(null);
        mLoadingView.animate().alpha(loading ? 1 : 0).setDuration(250).setListener(null);
    }

    private void applyAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuItem, 0, 0);

            // Values are read by index; when absent they fall back to the modules drawable, not
            // disabled, the app name and not selected.
            int icon = a.getResourceId(21, R.drawable.modules);
            mDisabled = a.getBoolean(20, false);

            int title_res = a.getResourceId(23, R.string.app_name);

            String title = getContext().getString(title_res);

            Boolean selected = a.getBoolean(22, false);

            ((TextView) findViewById(R.id.menu_title)).setText(title);
            ((ImageView) findViewById(R.id.menu_icon)).setImageResource(icon);


            mLoadingView = findViewById(R.id.menu_loading);
            mContentView = findViewById(R.id.menu_selected);

            mContentView.setVisibility(selected?VISIBLE:INVISIBLE);
            if (!isInEditMode()) {
                mContentView.setBackgroundColor(mColorUtil.getHighlightColor());
            }

            a.recycle();
        }
    }
}
