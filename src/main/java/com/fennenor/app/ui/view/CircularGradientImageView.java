/*
 * Draws a circular border behind an image: a vertical gradient oval, with a solid-colored oval
 * layered on top and inset by a padding, so a gradient ring as wide as that padding shows around
 * the edge. init builds the two-layer LayerDrawable and takes its colors from the app's ColorUtil,
 * or from fixed resource colors in the layout editor. applyAttrs then lets XML override the
 * padding and the fill color. onMeasure rebuilds both shaders for the measured height and installs
 * the layers as the view's background, so the drawing only refreshes on a new measure pass.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class CircularGradientImageView extends AppCompatImageView {

    /**
     * Passed as getDimension's default, which is returned unchanged when the attribute is absent,
     * so it means 2 pixels, not 2 dp.
     */
    private static float DEFAULT_PADDING = 2;
    private int mPadding = 2;

    private LayerDrawable mLayerDrawable;
    private ShapeDrawable mGradient;
    private ShapeDrawable mBackgroundCircle;

    private int mBackgroundColor;
    private int startColor;
    private int endColor;

    public CircularGradientImageView(Context context) {
        super(context);
        init(context);
    }

    public CircularGradientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        applyAttrs(attrs);
    }

    public CircularGradientImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        applyAttrs(attrs);
    }

    private void init(Context context) {
        mGradient = new ShapeDrawable(new OvalShape());
        mBackgroundCircle = new ShapeDrawable(new OvalShape());

        // The order matters: index 0 (the gradient) is drawn first and index 1 (the solid circle)
        // over it, and the setLayerInset calls in onMeasure refer to these indices.
        Drawable[] layers = new Drawable[] {mGradient, mBackgroundCircle};
        mLayerDrawable = new LayerDrawable(layers);

        // The layout editor has no running application, so the singleton below cannot be reached,
        // and fixed resource colors are used for the preview instead.
        if (isInEditMode()) {
            startColor = ContextCompat.getColor(getContext(), R.color.white);
            endColor = ContextCompat.getColor(getContext(), R.color.black);
            mBackgroundColor = ContextCompat.getColor(getContext(), R.color.black);

            return;
        }

        ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
        startColor = colorUtil.getAppTextColor();
        endColor = colorUtil.getHighlightColor();
        mBackgroundColor = colorUtil.getMenuBackgroundColor();
    }

    /**
     * This runs after init, so XML values override the theme colors. getDimension returns pixels,
     * and the cast truncates them, so 2.6px becomes 2.
     */
    private void applyAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircularGradientImageView, 0, 0);
            mPadding = (int) a.getDimension(R.styleable.CircularGradientImageView_circlePadding, DEFAULT_PADDING);
            mBackgroundColor = a.getColor(R.styleable.CircularGradientImageView_circleBackgroundColor, mBackgroundColor);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The gradients span the full measured height: for a height of 100 the start color sits at
        // y=0 and the end color at y=100, and CLAMP holds the end colors beyond that range.
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (mPadding > 0) {
            mGradient.getPaint().setShader(new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP));
            mLayerDrawable.setLayerInset(0, 0, 0, 0, 0);
        }

        // The start and end colors are the same, so this shader paints a flat fill of the
        // background color.
        mBackgroundCircle.getPaint().setShader(new LinearGradient(0, 0, 0, height, mBackgroundColor, mBackgroundColor, Shader.TileMode.CLAMP));
        // Insets layer 1 on all sides: with a padding of 4 on a 100px view, the fill circle spans
        // 4..96 and leaves a 4px gradient ring visible.
        mLayerDrawable.setLayerInset(1, mPadding, mPadding, mPadding, mPadding);

        // setBackground exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(mLayerDrawable);
        else
            setBackgroundDrawable(mLayerDrawable);
    }

}
