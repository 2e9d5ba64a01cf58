/*
 * A LinearLayout that, except in the layout editor, passes itself once to
 * ColorUtil.replaceColorsByTag when constructed.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fennenor.app.util.ColorUtil;

public class ContainerLinearLayout extends LinearLayout {

    public ContainerLinearLayout(Context context) {
        this(context, null);
    }

    public ContainerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This runs after the superclass has read the XML attributes, so an android:tag set in XML is
     * already on the view.
     */
    public ContainerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            return;
        }

        ColorUtil.replaceColorsByTag(this);
    }

}
