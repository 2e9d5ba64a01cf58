/*
 * A one-module variant of the bottom bar: it inflates its own layout, shows a module image instead
 * of an arc menu, and otherwise repeats the item handling of BottomMenuLayout. setVisibleMenuItems
 * stores the id array that clear, getSelectedMenuItem and setSelectedMenuItem walk, so it must
 * come first. The click listener sits in an Optional that starts empty, so taps before
 * setOnMenuItemClickListener only change the selection.
 */
package com.fennenor.app.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.Optional;

public class SingleBottomMenuLayout extends FrameLayout implements BottomMenuInterface {

    private int[] enabledMenuItemIds;
    /**
     * init starts this empty and the setter replaces it, so the click handler tests it with
     * isEmpty instead of a null check.
     */
    private Optional<OnClickListener> mMenuItemClickListener;

    public SingleBottomMenuLayout(Context context) {
        super(context);
        init(context);
    }

    public SingleBottomMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mMenuItemClickListener = new Optional<>(null);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.bottom_single_module_menu, this);

        if(!isInEditMode()) {
            SeiMaisApplication.getInstance().getColorUtil().updateBottomMenuColors(this);
        }
    }

    /**
     * The icon is looked up inside the modules view, because a lookup of R.id.menu_icon from the
     * root could match a menu item's icon first.
     */
    public void setModuleImage(Bitmap bitmap) {
        View modulesView = findViewById(R.id.modules);
        ImageView imageView = modulesView.findViewById(R.id.menu_icon);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void clear() {
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            View view = findViewById(enabledMenuItemIds[i]);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public Optional<MenuItem> getSelectedMenuItem() {
        for(int i = 0; i < enabledMenuItemIds.length; i++) {
            if(findViewById(enabledMenuItemIds[i]).findViewWithTag("selected").getVisibility() == View.VISIBLE)
                return new Optional<>((MenuItem) findViewById(enabledMenuItemIds[i]));
        }

        return new Optional<>(null);
    }

    @Override
    public void setVisibleMenuItems(int[] enabledMenuItemIds) {
        this.enabledMenuItemIds = enabledMenuItemIds;

        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            View view = findViewById(enabledMenuItemIds[i]);
            view.setVisibility(View.VISIBLE);

            if(!view.isEnabled()) {
                view.setAlpha(0.5f);
                continue;
            }

            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs before the selection moves to this position.
                    if(!mMenuItemClickListener.isEmpty()) {
                        mMenuItemClickListener.get().onClick(v);
                    }
                    setSelectedMenuItem(position);
                }
            });

            // Only dims the item while pressed; there is no arc menu here to collapse, and
            // returning false lets the click still fire.
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setAlpha(0.5f);
                    } else if(event.getAction() == MotionEvent.ACTION_UP) {
                        v.setAlpha(1);
                    }

                    return false;
                }
            });
        }

        // Each call resets the selection to position 0.
        setSelectedMenuItem(0);
    }

    @Override
    public void setSelectedMenuItem(int selected) {
        // Index 0 selects the first listed id; any index outside the array clears the selection on
        // every item.
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            MenuItem view = findViewById(enabledMenuItemIds[i]);
            view.setSelected(i == selected);

        }
    }

    @Override
    public void setOnMenuItemClickListener(View.OnClickListener listener) {
        this.mMenuItemClickListener = new Optional<>(listener);
    }
}
