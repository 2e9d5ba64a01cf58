/*
 * A frame layout that replaces its background with the bg_rounded_box drawable and, outside the
 * layout editor, recolors that shape from the app's menu background color. The fill comes from
 * ColorUtil.getTransparencyHexString with 40 and the border is a 3-pixel stroke of the unmodified
 * color. All three constructors call init, so XML inflation and code creation give the same look.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class RoundedFrameLayout extends FrameLayout {

	public RoundedFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public RoundedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setBackgroundResource(R.drawable.bg_rounded_box);
		// The cast requires bg_rounded_box to inflate to a GradientDrawable, such as a shape
		// drawable; any other drawable type throws ClassCastException here.
		GradientDrawable shape = (GradientDrawable) getBackground();

		// Edit mode skips the application singleton lookup, so the preview shows the drawable's
		// own colors.
		if (!this.isInEditMode()) {
			ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
			shape.setColor(Color.parseColor(ColorUtil
					.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), 40f)));
			shape.setStroke(3, colorUtil.getMenuBackgroundColor());
		}
	}
}
