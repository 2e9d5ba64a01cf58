/*
 * Button that calls FontUtil.setFont right after the superclass constructor; the XML constructors
 * pass their attribute set so font settings can be read from it, while the code-only constructor
 * passes null.
 */
package com.fennenor.app.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.fennenor.app.util.FontUtil;

public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
        FontUtil.setFont(this, null);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setFont(this, attrs);
    }

    public Button(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtil.setFont(this, attrs);
    }
}
