/*
 * An autofitting text view that applies the app font and a tag-based color at construction and,
 * when its layout height is WRAP_CONTENT, pins that height to exactly one line. onAttachedToWindow
 * decides whether this height handling applies. From then on, each text change registers a
 * one-shot layout listener that checks the laid-out line count and rewrites the layout height.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fennenor.app.R;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.FontUtil;

import me.grantland.widget.AutofitTextView;

public class ContainerAutofitTextView extends AutofitTextView {

    private boolean resizeHeight;

    public ContainerAutofitTextView(Context context) {
        this(context, null);
    }

    public ContainerAutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerAutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resizeHeight = false;

        if (isInEditMode())
            return;

        FontUtil.setFont(this, attrs);

        // An untagged view gets the app-text-color tag before the recoloring call.
        if (getTag() == null)
            setTag(getResources().getString(R.string.tag_app_text_color));

        ColorUtil.replaceColorsByTag(this);
    }

    protected void resizeHeight() {
        final ViewGroup.LayoutParams params = getLayoutParams();

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Zero lines means the text is not laid out yet; returning here keeps the listener
                // registered for the next layout pass.
                if (getLineCount() == 0) {
                    return;
                }

                if (getLineCount() == 1) {
                    // Only single-line text is resized: a line height of 48px gives a height of
                    // 48, and the spacing term below is (1-1)*extra, which is zero. Multi-line
                    // text keeps its current height.
                    params.height = (getLineCount() * getLineHeight());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        params.height += (getLineCount() - 1) * getLineSpacingExtra();

                    setLayoutParams(params);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);

        if (resizeHeight)
            resizeHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (resizeHeight) {
            resizeHeight();
        } else {
            // This is decided only once. After a resize the height is a fixed pixel value, so on a
            // later attach the WRAP_CONTENT test would fail, and the stored flag is what keeps
            // resizing enabled.
            resizeHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;

            if (resizeHeight)
                resizeHeight();
        }
    }


}
