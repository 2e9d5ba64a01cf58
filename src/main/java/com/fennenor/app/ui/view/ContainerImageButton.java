/*
 * An image button that tints its image in the app's highlight color and sits on a transparent
 * background with a pressed color. init applies this at construction and again through
 * onContainerUpdated, so a color change is picked up by re-running the same steps.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class ContainerImageButton extends AppCompatImageButton implements ContainerAwareView {

    private static final String TAG = "ContainerFlatButton";

    public ContainerImageButton(Context context) {
        super(context);
        init();
    }

    public ContainerImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int highlightColor = SeiMaisApplication.getInstance().getColorUtil().getHighlightColor();
        // Without an image there is nothing to tint, and a drawable set later is not tinted until
        // onContainerUpdated runs.
        if (getDrawable() != null) {
            ColorUtil.setTint(getDrawable(), highlightColor);
        }
        // A tagged button presses to the highlight color lightened by 0.2, while the others fall
        // back to the translucent white chosen in setBackgroundColor(int).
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(ColorUtil.getBackgroundColor(color, pressedColor));
        else
            setBackgroundDrawable(ColorUtil.getBackgroundColor(color, pressedColor));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Transparent maps to a fixed translucent white (alpha 0x33) as the pressed color, while
        // other colors press to themselves lightened by 0.2.
        if (color == Color.TRANSPARENT){
            setBackgroundColor(color, Color.parseColor("#33FFFFFF"));
            return;
        }

        setBackgroundColor(color, ColorUtil.lighter(color, .2f));
    }

}
