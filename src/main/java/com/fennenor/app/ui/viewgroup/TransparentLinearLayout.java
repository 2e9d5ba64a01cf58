/*
 * A linear layout whose background is the app's menu background color passed through
 * ColorUtil.getTransparencyHexString. The transparency value comes from the optional transparency
 * XML attribute and defaults to 40. The attribute is read before the background is set. In the
 * layout editor the background is the transparent_black color resource instead.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TransparentLinearLayout extends LinearLayout {

	/**
	 * 40 applies to views built in code and to XML that omits the attribute.
	 */
	private float mShadowTransparency = 40f;

	public TransparentLinearLayout(Context context) {
		super(context);
		init(context, null);
	}

	public TransparentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TransparentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void applyAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.Transparency, 0, 0);

			mShadowTransparency = a.getFloat(R.styleable.Transparency_transparency, 40f);

			a.recycle();
		}
	}

	private void init(Context context, AttributeSet attrs) {
		// Must run before the background is computed so an XML value takes effect; with null attrs
		// the default stays.
		applyAttrs(attrs);

		// The layout editor cannot reach the application singleton's colors here, so a fixed
		// resource color stands in for the preview.
		if (this.isInEditMode()) {
			this.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
			return;
		}

		ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
		this.setBackgroundColor(Color.parseColor(
				ColorUtil.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), mShadowTransparency)));
	}
}
