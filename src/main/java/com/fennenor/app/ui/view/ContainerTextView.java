/*
 * A text view that can render its text as HTML and takes its colors from its tag. init reads the
 * parseHtml attribute, re-applies the XML text through updateText so the flag takes effect, and
 * then paints through onContainerUpdated, which is also the hook for later recoloring.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.Optional;

public class ContainerTextView extends TextView implements ContainerAwareView {

    private boolean mParseHtml;

    public ContainerTextView(Context context) {
        super(context, null);
        init(new Optional<AttributeSet>(null));
    }

    public ContainerTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(new Optional<>(attrs));
    }

    public ContainerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(new Optional<>(attrs));
    }

    private void init(Optional<AttributeSet> attrs) {
        // Attributes are read even in the layout editor, so HTML text shows formatted in the
        // preview; only the recoloring is skipped there.
        if (!attrs.isEmpty()) {
            TypedArray a = getContext().obtainStyledAttributes(attrs.get(), R.styleable.ContainerTextView, 0, 0);
            mParseHtml = a.getBoolean(R.styleable.ContainerTextView_parseHtml, false);
            updateText(getText());
            a.recycle();
        }

        if (isInEditMode())
            return;

        onContainerUpdated();
    }

    public void updateText(CharSequence text) {
        // With parseHtml set, markup such as <b>x</b> becomes styled text; otherwise the text is
        // set as given.
        setText(mParseHtml ?
                Html.fromHtml(text.toString()) :
                text
        );
    }

    public void repaintColorsByTag(Object tag) {
        // A null tag falls back to the app-text-color tag, so every repaint has a tag to go by.
        if (tag == null) {
            setTag(getResources().getString(R.string.tag_app_text_color));
        } else {
            setTag(tag);
        }
        ColorUtil.replaceColorsByTag(this);
    }

    @Override
    public void onContainerUpdated() {
        repaintColorsByTag(getTag());
    }
}
