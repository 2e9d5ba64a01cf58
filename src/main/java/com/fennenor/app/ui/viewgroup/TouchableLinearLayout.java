/*
 * A linear layout whose background comes from ColorUtil.getBackgroundColor, built from a normal
 * color and a press color. A view whose tag matches the tag_touch_highlight_color string gets a
 * transparent base with the app highlight color lightened by 0.2. Every other view goes through
 * the overridden setBackgroundColor(int), which pairs transparent with #33FFFFFF.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TouchableLinearLayout extends LinearLayout {

    public TouchableLinearLayout(Context context) {
        super(context);
        init();
    }

    public TouchableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        String tag = getResources().getString(R.string.tag_touch_highlight_color);
        // getTag already holds any android:tag from XML here, because the View constructor has run
        // before init.
        if (tag.equals(getTag())) {
            setBackgroundColor(Color.TRANSPARENT, ColorUtil
                    .lighter(SeiMaisApplication.getInstance().getColorUtil().getHighlightColor(), 0.2f));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setBackgroundColor(final int backgroundColor, final int pressColor) {
        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(ColorUtil.getBackgroundColor(backgroundColor, pressColor));
        } else {
            setBackgroundDrawable(ColorUtil.getBackgroundColor(backgroundColor, pressColor));
        }
    }

    /**
     * Each plain color gets a press color: transparent pairs with #33FFFFFF, and any other color
     * pairs with itself lightened by 0.2. Subclasses that call setBackgroundColor(int) get this
     * pairing too.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (color == Color.TRANSPARENT) {
            this.setBackgroundColor(color, Color.parseColor("#33FFFFFF"));
        } else {
            this.setBackgroundColor(color, ColorUtil.lighter(color, 0.2f));
        }
    }
}
