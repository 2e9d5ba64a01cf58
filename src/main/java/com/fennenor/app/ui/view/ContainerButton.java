/*
 * A button whose text, compound-drawable tint and background follow ColorUtil's button colors,
 * with separate backgrounds for the pressed, released and disabled states. Construction reads the
 * roundedCorners attribute and then paints through onContainerUpdated. Touches and setEnabled
 * repaint through setBackgroundColor(boolean), which picks a color and writes it either as a plain
 * background color or into the rounded GradientDrawable. In the layout editor nothing is recolored
 * at construction.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.Button;
import com.fennenor.app.util.ColorUtil;

public class ContainerButton extends Button implements ContainerAwareView {

    private static final String TAG = "ContainerButton";
    /**
     * -1 is also the int value of opaque white (0xFFFFFFFF), so forcing that color has the same
     * effect as forcing none.
     */
    private final int NOT_SET = -1;

    private ColorUtil mColorUtil;
    private boolean mRoundedCorners = false;
    private int mForceBackgroundColor = NOT_SET;

    public ContainerButton(Context context) {
        super(context);

        if (isInEditMode()) {
            mColorUtil = null;
            return;
        }

        mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
        applyAttrs(null);
        setDefaults(null);
    }

    public ContainerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            mColorUtil = null;
            return;
        }

        mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
        // Attributes must be read before setDefaults, because onContainerUpdated chooses the
        // background shape from mRoundedCorners.
        applyAttrs(attrs);
        setDefaults(attrs);
    }

    public ContainerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            mColorUtil = null;
            return;
        }

        mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
        applyAttrs(attrs);
        setDefaults(attrs);
    }

    private void applyAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ContainerButton, 0, 0);
            mRoundedCorners = a.getBoolean(R.styleable.ContainerButton_roundedCorners, false);
            a.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // CANCEL and UP clear the pressed look, and every other action, such as DOWN or MOVE,
            // shows it. A disabled button keeps its grey.
            if (event.getAction() == MotionEvent.ACTION_CANCEL)
                setBackgroundColor(false);
            else
                setBackgroundColor(event.getAction() != MotionEvent.ACTION_UP);
        }

        return super.onTouchEvent(event);
    }

    protected ColorUtil getColorUtil() {
        // Reads the application's ColorUtil on each call, so colors changed since construction are
        // picked up.
        return SeiMaisApplication.getInstance().getColorUtil();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setBackgroundColor(false);
    }

    protected void setDefaults(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        onContainerUpdated();
    }

    @Override
    public void onContainerUpdated() {
        setTextColor(getColorUtil().getButtonTextColor());
        Drawable[] compoundDrawables = getCompoundDrawables();
        for (Drawable drawable : compoundDrawables) {
            if (drawable != null)
                ColorUtil.setTint(drawable, getColorUtil().getButtonTextColor());
        }

        if (mRoundedCorners) {
            // The rounded shape comes from this drawable, and setBackgroundColor(boolean) recolors
            // it afterwards.
            setBackgroundResource(R.drawable.button_disabled);
        }

        setBackgroundColor(false);
    }

    public void setBackgroundColor(boolean pressed) {
        int color;
        if (isEnabled()) {
            color = getColorUtil().getButtonBackgroundColor(pressed);
        } else {
            color = ContextCompat.getColor(getContext(), R.color.grey);
        }

        // A forced color takes precedence over both the enabled color and the disabled grey.
        if (mForceBackgroundColor != NOT_SET)
            color = mForceBackgroundColor;


        if (!mRoundedCorners) {
            // This call resolves to View.setBackgroundColor(int), which replaces the background
            // with a flat color.
            setBackgroundColor(color);
            return;
        }

        // The cast requires the background to be a GradientDrawable, as set in onContainerUpdated.
        // mutate gives this view its own drawable state, so the new color does not spread to other
        // views loaded from the same resource.
        GradientDrawable drawable = (GradientDrawable) getBackground().mutate();
        drawable.setColor(color);
    }

    public void forceBackgroundColor(int color) {
        // The color is only stored here and shows at the next repaint, such as a touch, setEnabled
        // or onContainerUpdated.
        mForceBackgroundColor = color;
    }

}
