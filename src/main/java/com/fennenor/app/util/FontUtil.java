package com.fennenor.app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fennenor.app.R;

/**
 * Font utilities.
 *
 */

public class FontUtil {
    /**
     * Retrieve the typeface from the attribute set.
     * @param context Context.
     * @param attrs Attribute set.
     * @return Resulting typeface.
     */
    public static Typeface getTypeface(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return getTypeface(context, FontStyle.Normal);
        }

        // When the attribute is not set, Normal is used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
        int fontStyle = a.getInteger(R.styleable.FontTextView_textFontStyle, FontStyle.Normal);

        // Recycled once the value is read, since the TypedArray cannot be used afterwards.
        a.recycle();
        return getTypeface(context, fontStyle);
    }

    /**
     * Any value other than Bold or Light, including unknown ones, gives the regular font.
     */
    public static Typeface getTypeface(Context context, int fontStyle) {
        if (fontStyle == FontStyle.Bold) {
            return ResourcesCompat.getFont(context, R.font.roboto_condensed_bold);
        }

        if (fontStyle == FontStyle.Light) {
            return ResourcesCompat.getFont(context, R.font.roboto_condensed_light);
        }

        return ResourcesCompat.getFont(context, R.font.roboto_condensed_regular);
    }

    /**
     * Apply font to a text view.
     * @param tv Text View.
     * @param attrs Attribute set.
     * @return Updated text view.
     */
    public static TextView setFont(TextView tv, AttributeSet attrs) {
        Typeface myTypeface = FontUtil.getTypeface(tv.getContext(), attrs);
        tv.setTypeface(myTypeface);

        return tv;
    }

    /**
     * Apply font to a button.
     * @param button Button.
     * @param attrs Attribute set.
     * @return Updated button.
     */
    public static Button setFont(Button button, AttributeSet attrs) {
        Typeface myTypeface = FontUtil.getTypeface(button.getContext(), attrs);
        button.setTypeface(myTypeface);

        return button;
    }

    /**
     * Font styles.
     */
    public static final class FontStyle {
        /**
         * getTypeface compares the integer read from the font style attribute against these
         * values.
         */
        public static final int Bold = 1;
        public static final int Normal = 0;
        public static final int Light = 2;
    }
}
