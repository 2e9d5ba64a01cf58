/*
 * A touchable linear layout whose background is the menu background color passed through
 * ColorUtil.getTransparencyHexString. The transparency comes from the optional transparency
 * attribute and defaults to 40. This init runs after the parent's, so its color replaces the
 * parent's background. The inherited setBackgroundColor(int) then pairs that color with itself
 * lightened by 0.2 as the press color.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TransparentTouchableLinearLayout extends TouchableLinearLayout {
	
	/**
	 * The initializer runs only after the parent constructor returns, which works because only
	 * this class's init, called after super, reads the field.
	 */
	private float mShadowTransparency = 40f;

	public TransparentTouchableLinearLayout(Context context) {
		super(context);
		init(context, null);
	}

	public TransparentTouchableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TransparentTouchableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void applyAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = this.getContext().obtainStyledAttributes(attrs,
					R.styleable.Transparency, 0, 0);

			mShadowTransparency = a.getFloat(R.styleable.Transparency_transparency, 40f);

			a.recycle();
		}
	}

	private void init(Context context, AttributeSet attrs) {
		// Reads the attribute first so the computed background uses the XML transparency.
		applyAttrs(attrs);

		// In edit mode the transparent_black resource still passes through the parent's
		// setBackgroundColor(int), so it gets a press color too.
		if (this.isInEditMode()) {
			this.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
			return;
		}

		ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
		this.setBackgroundColor(Color.parseColor(
				ColorUtil.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), mShadowTransparency)));
	}
}
