/*
 * An EditText that, outside the layout editor, passes itself once to ColorUtil.replaceColorsByTag,
 * after the superclass constructor has read its XML attributes, including the tag.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fennenor.app.ui.components.EditText;
import com.fennenor.app.util.ColorUtil;

public class ContainerEditText extends EditText {

    public ContainerEditText(Context context) {
        super(context);
        init();
    }

    public ContainerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors funnel here, so the recoloring runs once per instance.
     */
    private void init() {
        if (isInEditMode()) {
            return;
        }

        ColorUtil.replaceColorsByTag(this);
    }

}
