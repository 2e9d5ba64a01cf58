/*
 * A themed switch from the kyleduo library: the thumb takes the app's menu text color, and the
 * track switches between two fixed colors for checked and unchecked.
 */
package com.fennenor.app.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

    private ColorUtil mColorUtil;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor the constructor returns before reaching the application singleton,
        // leaving default colors and a null mColorUtil.
        if (isInEditMode()) return;
        mColorUtil = SeiMaisApplication.getInstance().getColorUtil();

        // Each spec in states pairs with the color at the same index; the checked spec comes first
        // and ColorStateList returns the first match.
        int[][] states = new int[][] { new int[] { android.R.attr.state_checked }, // checked
                new int[] {-android.R.attr.state_checked }, // not checked
        };

        int[] colors = new int[] {
                Color.parseColor("#00E600"), // checked color
                Color.parseColor("#DCDCDC")  // not checked color
        };

        setThumbColor(ColorStateList.valueOf(mColorUtil.getMenuTextColor()));
        setBackColor(new ColorStateList(states, colors));
    }

}
