/*
 * A linear layout that takes the bg_rounded_box shape as its background and, at runtime, fills it
 * with the menu background color run through ColorUtil.getTransparencyHexString at 40. It outlines
 * the shape with a 3-pixel stroke of the full color. Every constructor routes through init.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class RoundedLinearLayout extends LinearLayout {

	public RoundedLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public RoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setBackgroundResource(R.drawable.bg_rounded_box);
		// Works only if bg_rounded_box is a GradientDrawable; otherwise the cast fails during
		// construction.
		GradientDrawable shape = (GradientDrawable) getBackground();

		// In the layout editor the app singleton is not consulted and the drawable keeps its XML
		// colors.
		if (!this.isInEditMode()) {
			ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
			shape.setColor(Color.parseColor(ColorUtil
					.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), 40f)));
			shape.setStroke(3, colorUtil.getMenuBackgroundColor());
		}
	}
}
