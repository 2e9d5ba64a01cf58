/*
 * Shows a fullscreen loading overlay whose inflated image is a rotating spinner drawn in the app's
 * highlight color. The view's visibility is the loading state: setLoading switches between VISIBLE
 * and GONE, and isLoading reads it back. Every constructor runs init, which inflates the layout,
 * hides it, starts the rotate animation on the image, then either reuses the static spinner bitmap
 * or draws a new one with getBitmap. The bitmap and its color are static, so all instances share
 * them, and a redraw happens only when the highlight color changes or the cached bitmap was
 * recycled.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;

public class FullscreenLoadingLayout extends RelativeLayout {

    /**
     * Spinner bitmap shared by all instances; init replaces it when it is missing, recycled or
     * drawn in a different color.
     */
    private static Bitmap sBitmap;
    /** The highlight color sBitmap was drawn in. */
    private static int sBitmapColor;
    /**
     * Circular clip that getBitmap applies so the square drawables paint only inside the image
     * circle.
     */
    private Path path;
    /**
     * Drawing origin of the shapes inside the bitmap; both stay 0, so all bounds start at the
     * top-left corner.
     */
    private int x = 0, y = 0;
    /**
     * Size of the image view taken from its layout params in init; it is also the size of the
     * drawn bitmap.
     */
    private int mWidth, mHeight;

    /**
     * Ring color; init replaces it with the application's highlight color before drawing.
     */
    private int mHighlightColor = Color.RED;
    /**
     * Fill for the inner circle and the gap rectangles, which hollows out and cuts the ring.
     */
    private int mBackgroundColor = Color.WHITE;

    /**
     * Built only when a new bitmap must be drawn; they stay null when the cached one is reused.
     */
    private ShapeDrawable mBackgroundCircle, mFrontCircle, mTopRectangle;


    public FullscreenLoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public FullscreenLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FullscreenLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean isLoading() {
        return getVisibility() == VISIBLE;
    }

    /**
     * GONE rather than INVISIBLE means the hidden overlay takes no layout space; the layout and
     * redraw requests make the change show at once.
     */
    public void setLoading(boolean isLoading) {
        setVisibility(isLoading ? VISIBLE : GONE);
        requestLayout();
        invalidate();
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.fullscreen_loading, this);

        // Starts hidden, so callers must show it with setLoading(true).
        this.setLoading(false);

        // In the layout editor the application singleton and animation are skipped, leaving only
        // the inflated layout.
        if (isInEditMode())
            return;

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        findViewById(R.id.image).setAnimation(animation);

        int newColor = SeiMaisApplication.getInstance().getColorUtil().getHighlightColor();
        // The shared bitmap is reused only if it was drawn in the current color and has not been
        // recycled, because a recycled bitmap cannot be shown.
        if (newColor == sBitmapColor && sBitmap != null && !sBitmap.isRecycled())
            ((ImageView)findViewById(R.id.image)).setImageBitmap(sBitmap);
        else {
            mHighlightColor = newColor;

            mBackgroundCircle = new ShapeDrawable(new OvalShape());
            mBackgroundCircle.getPaint().setColor(mHighlightColor);
            mFrontCircle = new ShapeDrawable(new OvalShape());
            mFrontCircle.getPaint().setColor(mBackgroundColor);
            mTopRectangle = new ShapeDrawable(new RectShape());
            mTopRectangle.getPaint().setColor(mBackgroundColor);

            path = new Path();

            mWidth = findViewById(R.id.image).getLayoutParams().width;
            mHeight = findViewById(R.id.image).getLayoutParams().height;

            mBackgroundCircle.setBounds(x, y, x + mWidth, y + mHeight);
            // The ring is a tenth of the width thick: for a 100 px image the inner circle spans 10
            // to 90, leaving a 10 px highlight ring.
            int padding = mWidth / 10;
            mFrontCircle.setBounds(x + padding, y + padding, x + mWidth - padding, y + mHeight - padding);

            mTopRectangle.setBounds(x, y, x + mWidth, y + mHeight);

            path.addCircle(x + mWidth / 2, y + mHeight / 2, mWidth / 2, Path.Direction.CCW);

            sBitmap = getBitmap();
            // Storing the color lets later instances reuse this bitmap without redrawing.
            sBitmapColor = mHighlightColor;

            ((ImageView) findViewById(R.id.image)).setImageBitmap(sBitmap);
        }
    }

    // Draws the spinner: a highlight ring with two opposite gaps cut out by rotated rectangles.
    private Bitmap getBitmap() {
        // ARGB_8888 keeps an alpha channel, so pixels outside the clip circle stay transparent.
        Bitmap mutableBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mutableBitmap);

        // The clip is set first so every later draw stays inside the circle.
        c.clipPath(path);
        mBackgroundCircle.draw(c);
        // The inner circle drawn over the outer one leaves only the ring in highlight color.
        mFrontCircle.draw(c);
        // With x and y at 0 the pivot is the image center; after the shift by half the size, a 100
        // px square has one corner at the center and covers one rotated quarter, blanking that
        // quarter of the ring.
        c.rotate(45, x + mWidth / 2, ((y+mHeight) / 2));
        c.translate(-(x+mWidth) / 2, -(y+mHeight) / 2);
        mTopRectangle.draw(c);
        // Shifting by the full size puts the second square's corner at the center in the opposite
        // quarter, so two opposite quarter arcs of the ring remain.
        c.translate(x+mWidth, y+mHeight);
        mTopRectangle.draw(c);

        return mutableBitmap;
    }

}
