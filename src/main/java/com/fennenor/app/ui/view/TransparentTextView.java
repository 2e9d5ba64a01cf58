/*
 * A ContainerTextView with the menu background color, passed with 40 through
 * ColorUtil.getTransparencyHexString and parsed back, and the menu text color; in the layout
 * editor it uses the transparent_black resource color instead.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TransparentTextView extends ContainerTextView {
    public TransparentTextView(Context context) {
        // Both shorter constructors chain to the three-argument one, so the colors are applied
        // however the view is created.
        this(context, null);
    }

    public TransparentTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransparentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Edit mode cannot reach the application singleton, so a resource color is used.
        if(isInEditMode())
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
        else {
            setBackgroundColor(Color.parseColor(ColorUtil.getTransparencyHexString(SeiMaisApplication.getInstance().getColorUtil().getMenuBackgroundColor(), 40)));
            setTextColor(SeiMaisApplication.getInstance().getColorUtil().getMenuTextColor());
        }
    }
}
