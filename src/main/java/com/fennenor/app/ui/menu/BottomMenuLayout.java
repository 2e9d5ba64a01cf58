/*
 * A bottom navigation bar that inflates a fixed layout holding menu item views and an ArcMenu of
 * module shortcuts, and lets callers choose which item ids are shown and which one is selected.
 * setVisibleMenuItems stores the id array that clear, getSelectedMenuItem and setSelectedMenuItem
 * then walk, so it must be called before them. A tap on an item goes first to the caller's
 * listener and then marks that item selected, and releasing a touch on an item also collapses the
 * arc menu. Opening the arc menu reveals an overlay that collapses it again when a touch ends on
 * it, and MenuModuleItem is the view added to the arc menu for each module.
 */
package com.fennenor.app.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.Optional;

public class BottomMenuLayout extends FrameLayout implements BottomMenuInterface {

    private ArcMenu mArcMenu;
    /**
     * Ids from the last setVisibleMenuItems call, null until then; a position passed to
     * setSelectedMenuItem is an index into this array, not a view id.
     */
    private int[] enabledMenuItemIds;
    private ColorUtil mColorUtil;
    /**
     * Caller's listener, run before the selection update; it may be null, which the click handler
     * checks.
     */
    protected View.OnClickListener mMenuItemClickListener;

    public BottomMenuLayout(Context context) {
        super(context);
        init(context);
    }

    public BottomMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setVisible(boolean visible) {
        this.setVisibility(visible?VISIBLE:GONE);
    }

    /**
     * Order matters: setVisibleMenuItems stores the ids and selects position 0, and only then does
     * the given selection override that.
     */
    public void setVisibleMenuItems(int[] menuItemIds, int selected, View.OnClickListener listener) {
        this.setVisibleMenuItems(menuItemIds);
        setSelectedMenuItem(selected);
        setOnMenuItemClickListener(listener);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.bottom_menu, this);
        mArcMenu = findViewById(R.id.arc_menu);


        // Skipped in the layout editor preview, so the application singleton is reached only at
        // run time; mColorUtil stays null there.
        if(!isInEditMode()) {
            mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
            mColorUtil.updateBottomMenuColors(this);
        }

        final View layer = findViewById(R.id.menu_open);
        final View modules = findViewById(R.id.modules);

        // The overlay consumes every touch by returning true, so views beneath it do not react,
        // and it collapses the arc menu once the finger lifts.
        layer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    setExpanded(false);
                }

                return true;
            }
        });

        // Pressing the arc menu dims the modules view to half opacity until release; each open or
        // close toggles the overlay so it is present only while the menu is open.
        mArcMenu.setOnMenuTouchListener(new ArcMenu.OnMenuStateChangeListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    modules.setAlpha(0.5f);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    modules.setAlpha(1);
                }

                return false;
            }

            @Override
            public void onSwitchState(boolean isOpen) {
                layer.setVisibility(isOpen?View.VISIBLE:View.GONE);
            }
        });
    }

    @Override
    public void clear() {
        // Hides the listed items but keeps the stored ids, so selection calls still walk the same
        // array afterwards.
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            View view = findViewById(enabledMenuItemIds[i]);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public Optional<MenuItem> getSelectedMenuItem() {
        // Returns the first listed item whose child tagged "selected" is visible, or an empty
        // Optional when none is; the cast assumes each listed id belongs to a MenuItem.
        for(int i = 0; i < enabledMenuItemIds.length; i++) {
            if(findViewById(enabledMenuItemIds[i]).findViewWithTag("selected").getVisibility() == View.VISIBLE)
                return new Optional<>((MenuItem) findViewById(enabledMenuItemIds[i]));
        }

        return new Optional<>(null);
    }

    @Override
    public void setSelectedMenuItem(int selected) {
        // With ids {a, b, c} and selected 1, only b is marked; a value outside 0..2, such as -1,
        // leaves every item unselected.
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            MenuItem view = findViewById(enabledMenuItemIds[i]);
            view.setSelected(i == selected);

        }
    }

    @Override
    public void setVisibleMenuItems(int[] enabledMenuItemIds) {
        this.enabledMenuItemIds = enabledMenuItemIds;

        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            View view = findViewById(enabledMenuItemIds[i]);
            view.setVisibility(View.VISIBLE);

            // Disabled items are shown dimmed and get no listeners, so tapping never selects them,
            // though setSelectedMenuItem still reaches them by position.
            if(!view.isEnabled()) {
                view.setAlpha(0.5f);
                continue;
            }

            // Final copy of the loop index for the listener; it is the position handed to
            // setSelectedMenuItem on click.
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMenuItemClickListener != null) {
                        mMenuItemClickListener.onClick(v);
                    }
                    setSelectedMenuItem(position);
                }
            });

            // Returning false leaves the event unconsumed, so the view still delivers the click
            // set above after dimming and, on release, collapsing the arc menu.
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setAlpha(0.5f);
                    } else if(event.getAction() == MotionEvent.ACTION_UP) {
                        v.setAlpha(1);
                        mArcMenu.hide();
                    }

                    return false;
                }
            });
        }

        // Every call resets the selection to the first listed item.
        setSelectedMenuItem(0);
    }

    @Override
    public void setOnMenuItemClickListener(View.OnClickListener listener) {
        this.mMenuItemClickListener = listener;
    }

    public boolean isExpanded() {
        return mArcMenu.getArcLayout().isExpanded();
    }

    public void setExpanded(boolean expand) {
        if(expand) {
            mArcMenu.show();
        } else {
            mArcMenu.hide();
        }
    }

    public void addMenuModuleItem(MenuModuleItem item) {
        // Colors the item before handing it, with its stored listener, to the arc menu.
        mColorUtil.updateBottomMenuColors(item);
        mArcMenu.addItem(item, item.getOnClickListener());
    }

    public ArcMenu getArcMenu() {
        return mArcMenu;
    }

    /**
     * Icon-and-title view for one module, holding the listener that addMenuModuleItem gives to the
     * arc menu.
     */
    public static class MenuModuleItem extends LinearLayout {

        protected ArcMenu.OnMenuItemClickListener mListener;

        public MenuModuleItem(Context context) {
            super(context);
            init(context);
        }

        public MenuModuleItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
            // Only the XML constructor reads attributes; the plain one keeps the inflated layout's
            // defaults.
            applyAttrs(attrs);
        }

        private void init(Context context) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.module_menu_item, this);
        }

        private void applyAttrs(AttributeSet attrs) {
            if (attrs != null) {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuModuleItem, 0, 0);

                // The title is null when the attribute is absent.
                int moduleIconResourceId = a.getResourceId(R.styleable.MenuModuleItem_moduleIcon, R.drawable.modules);
                String moduleName = a.getString(R.styleable.MenuModuleItem_moduleName);

                setTitle(moduleName);
                setIconResource(moduleIconResourceId);

                a.recycle();
            }
        }

        public Bitmap getBitmap() {
            // The cast requires the icon drawable to be a BitmapDrawable, as a bitmap image
            // resource gives; any other drawable type fails here.
            return ((BitmapDrawable)((ImageView)findViewById(R.id.menu_icon)).getDrawable()).getBitmap();
        }

        public void setIconResource(int drawableId) {
            ((ImageView)findViewById(R.id.menu_icon)).setImageResource(drawableId);
        }

        /**
         * Returns this so the call can be chained while building an item.
         */
        public MenuModuleItem setOnMenuItemSelected(ArcMenu.OnMenuItemClickListener mListener) {
            this.mListener = mListener;
            return this;
        }

        public ArcMenu.OnMenuItemClickListener getOnClickListener() {
            return mListener;
        }

        public String getTitle() {
            return ((TextView)findViewById(R.id.menu_title)).getText().toString();
        }

        public void setTitle(String title) {
            ((TextView)findViewById(R.id.menu_title)).setText(title);
        }


    }
}
