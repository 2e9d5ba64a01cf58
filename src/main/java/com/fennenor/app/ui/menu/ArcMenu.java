/*
 * Inflates the arc_menu layout into this RelativeLayout, with an ArcLayout holding the item views
 * and a control view that toggles the arc between expanded and collapsed. An optional listener
 * hears each control touch and each real state switch. Items added through addItem start
 * transparent. A click on an item either just collapses the menu, collapses it and then runs the
 * item's action, or fades out the other items before running the action. When the menu is inflated
 * from XML, arc angles and child size come from ArcLayout styleable attributes.
 */
package com.fennenor.app.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.fennenor.app.R;

public class ArcMenu extends RelativeLayout {

    private ArcLayout mArcLayout;
    private ViewGroup mControlLayout;

    /**
     * Single optional listener, replaced by setOnMenuTouchListener; each call site checks it for
     * null.
     */
    private OnMenuStateChangeListener onMenuStateChangeListener;

    /**
     * The boolean returned by onTouch is ignored; the control's handler always returns false.
     */
    public interface OnMenuStateChangeListener {
        boolean onTouch(View v, MotionEvent event);

        void onSwitchState(boolean isExpanded);
    }

    /**
     * This constructor skips applyAttrs, so the ArcLayout keeps its own arc and child size.
     */
    public ArcMenu(final Context context) {
        super(context);
        init(context);
    }

    public ArcMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
        applyAttrs(attrs);
    }

    /**
     * Moving grows the view to 1.5x about its centre, otherwise it shrinks to zero. Both cases
     * fade alpha from 1 to 0 with deceleration, and fillAfter keeps the final faded state once the
     * animation ends.
     */
    private static Animation createItemDisapperAnimation(final long duration,final boolean moving) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation;

        if (moving) {
            scaleAnimation =
                    new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            scaleAnimation =
                    new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
        }

        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);

        return animationSet;
    }

    public ArcLayout getArcLayout() {
        return mArcLayout;
    }

    public ViewGroup getControlLayout() {
        return mControlLayout;
    }

    private void init(final Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated views to this menu, which the findViewById
        // calls below need.
        inflater.inflate(R.layout.arc_menu, this);

        mArcLayout = findViewById(R.id.item_layout);

        mControlLayout = findViewById(R.id.control_layout);
        mControlLayout.setClickable(true);
        mControlLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN toggles the menu, while every event is still forwarded to the
                // listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if ( mArcLayout.isExpanded() ) {
                        hide();
                    } else {
                        show();
                    }
                }

                if ( onMenuStateChangeListener != null) {
                    onMenuStateChangeListener.onTouch(v, event);
                }

                // Returning false lets the control's own touch handling run as well.
                return false;
            }
        });
    }

    /**
     * Returns early when already collapsed, so the listener is told only about real switches, with
     * the state read after switchState.
     */
    public void hide() {
        if (!mArcLayout.isExpanded()) {
            return;
        }
        mArcLayout.switchState(true, true);

        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onSwitchState(mArcLayout.isExpanded());
        }
    }

    /**
     * Mirror of hide: does nothing when already expanded.
     */
    public void show() {
        if (mArcLayout.isExpanded()) {
            return;
        }
        mArcLayout.switchState(true, false);

        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onSwitchState(mArcLayout.isExpanded());
        }
    }


    private void applyAttrs(AttributeSet attrs) {
        // In the layout editor preview the attributes are not applied.
        if (isInEditMode()) return;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ArcLayout, 0, 0);
            // Without these attributes the arc spans 270 to 360 degrees.
            float fromDegrees = a.getFloat(R.styleable.ArcLayout_fromDegrees, 270.0f);
            float toDegrees = a.getFloat(R.styleable.ArcLayout_toDegrees, 360.0f);

            mArcLayout.setArc(fromDegrees, toDegrees);

            // Falls back to the ArcLayout's current child size when the attribute is absent.
            int childSize = a.getDimensionPixelSize(R.styleable.ArcLayout_childSize, mArcLayout.getChildSize());
            mArcLayout.setChildSize(childSize);

            // The TypedArray must not be used after recycle.
            a.recycle();
        }
    }

    public void setOnMenuTouchListener(OnMenuStateChangeListener onMenuStateChangeListener) {
        this.onMenuStateChangeListener = onMenuStateChangeListener;
    }

    /**
     * isSameModule picks which branch the item click listener takes.
     */
    public interface OnMenuItemClickListener {
        void onClick(View view);

        boolean isSameModule();
    }

    /**
     * Each item fills the arc layout, is aligned to its bottom and is added fully transparent.
     */
    public void addItem(View view, OnMenuItemClickListener onMenuItemClickListener) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);

        view.setLayoutParams(layoutParams);
        view.setAlpha(0);
        mArcLayout.addView(view);

        view.setOnClickListener(getItemClickListener(onMenuItemClickListener));
    }

    private View.OnClickListener getItemClickListener(final OnMenuItemClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                // With no listener the click only collapses the menu.
                if(listener == null){
                    hide();
                } else if(listener.isSameModule()){
                    hide();
                    listener.onClick(clickedView);
                } else {
                    // Every item except the clicked one gets the 300 ms shrink-and-fade animation;
                    // the clicked view is left as it is.
                    int itemCount = mArcLayout.getChildCount();
                    View itemView;
                    for (int i = 0; i < itemCount; i++) {
                        itemView = mArcLayout.getChildAt(i);
                        if (clickedView == itemView) continue;
                        bindItemAnimation(itemView, false, 300);
                    }

                    // Redraws the arc layout so the newly set animations start.
                    mArcLayout.invalidate();

                    // On API 16 and later the action is posted to the next animation frame without
                    // calling hide. Older versions collapse the menu first and run the action at
                    // once.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        mArcLayout.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {
                                listener.onClick(clickedView);
                            }
                        });
                    } else {
                        hide();

                        listener.onClick(clickedView);
                    }
                }
            }
        };
    }

    /**
     * setAnimation schedules the animation on the child rather than starting it; the returned
     * animation is not used by the caller here.
     */
    private Animation bindItemAnimation(final View child, final boolean moving, final long duration) {
        Animation animation = createItemDisapperAnimation(duration, moving);
        child.setAnimation(animation);

        return animation;
    }
}
