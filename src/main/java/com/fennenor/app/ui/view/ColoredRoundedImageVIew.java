/*
 * A RoundedImageView that passes itself to ColorUtil.replaceColorsByTag each time an image
 * resource is set, unless setIgnoreColors(true) has been called.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fennenor.app.util.ColorUtil;
import com.makeramen.RoundedImageView;

public class ColoredRoundedImageVIew extends RoundedImageView {

    private boolean mIgnoreColors;

    public ColoredRoundedImageVIew(Context context) {
        super(context);
    }

    public ColoredRoundedImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredRoundedImageVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIgnoreColors(boolean ignoreColors) {
        mIgnoreColors = ignoreColors;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // The image is always set first, and the flag only skips the recoloring step; changing it
        // affects later calls only.
        if (mIgnoreColors)
            return;

        ColorUtil.replaceColorsByTag(this);
    }

}
