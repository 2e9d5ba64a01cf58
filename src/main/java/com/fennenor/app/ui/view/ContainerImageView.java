/*
 * An image view that, except in the layout editor, passes itself once to
 * ColorUtil.replaceColorsByTag at construction.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.fennenor.app.util.ColorUtil;

public class ContainerImageView extends AppCompatImageView {

    public ContainerImageView(Context context) {
        this(context, null);
    }

    public ContainerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here with null attributes and style 0, so the recoloring
     * runs once per instance.
     */
    public ContainerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            return;
        }

        ColorUtil.replaceColorsByTag(this);
    }

}
