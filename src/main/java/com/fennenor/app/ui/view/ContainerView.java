/*
 * A plain view that, outside the layout editor, passes itself once to ColorUtil.replaceColorsByTag
 * at construction, after the superclass has read its XML tag.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fennenor.app.util.ColorUtil;

public class ContainerView extends View {

    public ContainerView(Context context) {
        this(context, null);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the call happens once per instance.
     */
    public ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode())
            return;

        ColorUtil.replaceColorsByTag(this);
    }

}
