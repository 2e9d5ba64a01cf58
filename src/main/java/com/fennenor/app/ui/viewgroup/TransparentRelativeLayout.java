/*
 * A relative layout whose background is the menu background color run through
 * ColorUtil.getTransparencyHexString with a fixed 40. Unlike the linear variant, it offers no XML
 * attribute to change that value.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TransparentRelativeLayout extends RelativeLayout {

	public TransparentRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public TransparentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TransparentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context) {
		// Edit mode uses the transparent_black resource and skips the application singleton
		// lookup.
		if (this.isInEditMode()) {
			this.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
			return;
		}
		
		ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
		this.setBackgroundColor(Color.parseColor(
				ColorUtil.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), 40f)));
	}
}
