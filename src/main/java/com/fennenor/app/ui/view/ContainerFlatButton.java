/*
 * A transparent button that draws its text and compound drawables in the app's highlight color and
 * shows a pressed color behind them. init applies these colors and is run again by
 * onContainerUpdated, so a color change is picked up by repeating the same steps. Both background
 * overloads build their drawable from ColorUtil.getBackgroundColor, using a normal color and a
 * pressed color.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.Button;
import com.fennenor.app.util.ColorUtil;

public class ContainerFlatButton extends Button implements ContainerAwareView {

    private static final String TAG = "ContainerFlatButton";

    public ContainerFlatButton(Context context) {
        super(context);
        init();
    }

    public ContainerFlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerFlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int highlightColor = SeiMaisApplication.getInstance().getColorUtil().getHighlightColor();
        setTextColor(highlightColor);

        Drawable[] compoundDrawables = getCompoundDrawables();
        for (Drawable drawable : compoundDrawables) {
            if (drawable != null)
                ColorUtil.setTint(drawable, highlightColor);
        }

        // With the touch-highlight tag, the pressed color is the highlight color lightened by 0.2;
        // otherwise the int overload below supplies a translucent white.
        if (getResources().getString(R.string.tag_touch_highlight_color).equals(getTag())) {
            setBackgroundColor(Color.TRANSPARENT, ColorUtil.lighter(highlightColor, .2f));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onContainerUpdated() {
        init();
    }

    public void setBackgroundColor(int color, int pressedColor) {
        // setBackground exists from API 16, so earlier versions use the deprecated
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(ColorUtil.getBackgroundColor(color, pressedColor));
        else
            setBackgroundDrawable(ColorUtil.getBackgroundColor(color, pressedColor));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Transparent gets a fixed translucent white (alpha 0x33 of 0xFF) as its pressed color,
        // while any other color gets itself lightened by 0.2.
        if (color == Color.TRANSPARENT){
            setBackgroundColor(color, Color.parseColor("#33FFFFFF"));
            return;
        }

        setBackgroundColor(color, ColorUtil.lighter(color, .2f));
    }

}
