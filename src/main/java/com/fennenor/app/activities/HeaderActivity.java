/*
 * Base activity for screens whose layout may contain a navigation drawer. setContentView looks up
 * the drawer and sidebar, and a SidebarManager listener reloads the sidebar each time the drawer
 * opens. On resume, the drawer is closed, an unread-count listener updates the notifications
 * indicator, and the sidebar is loaded again. Layouts without a drawer leave both fields null, and
 * most drawer methods then do nothing. Subclasses supply isRootView and getActionBarTitle.
 */
package com.fennenor.app.activities;

import android.view.View;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.ui.viewgroup.SidebarLayout;
import com.fennenor.app.ui.widgets.NotificationsIndicatorLayout;

public abstract class HeaderActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    private SidebarLayout mSidebarLayout;

    /**
     * The same fixed key is passed on every resume, so every registration from this class uses one
     * key.
     */
    private static final String HAMBURGER_NOTIFICATIONS_REFRESH_LISTENER_KEY = "HAMBURGER_NOTIFICATIONS_REFRESH_LISTENER_KEY";

    public HeaderActivity() {
    }

    public SidebarLayout getSidebarLayout() {
        return mSidebarLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The lookup runs after super.setContentView, because the views exist only then. With no
        // drawer the method returns early, so mSidebarLayout also stays null.
        mDrawerLayout = findViewById(R.id.drawerLayout);
        if (mDrawerLayout == null) return;

        SidebarManager sidebarManager = SeiMaisApplication.getInstance().getSidebarManager();

        // The listener reloads the sidebar each time the drawer opens, in addition to the load
        // done in onResume.
        mDrawerLayout.addDrawerListener(getSidebarDrawerListener(sidebarManager));

        mSidebarLayout = findViewById(R.id.sidebar);
    }

    /**
     * Expects setContentView to have found a drawer. Locked keeps the drawer closed, and unlocked
     * lets the user open it.
     */
    public void setDrawerLocked(boolean locked) {
        if (locked) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    protected DrawerLayout.DrawerListener getSidebarDrawerListener(final SidebarManager sidebarManager) {
        return new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View view) {
                sidebarManager.loadSiderbarLayout(HeaderActivity.this, mSidebarLayout);
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing on stop means the drawer is shut when the user comes back to this screen.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mSidebarLayout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The drawer is closed before the sidebar is reloaded, so the resumed screen starts with
        // it shut.
        closeDrawer();
        if (mSidebarLayout != null) {
            SidebarManager sidebarManager = SeiMaisApplication.getInstance().getSidebarManager();
            sidebarManager.registerNotificationsRefreshListenerEvent(
                HAMBURGER_NOTIFICATIONS_REFRESH_LISTENER_KEY,
                    new SidebarManager.NotificationsRefreshListener() {
                        @Override
                        public void unreadCount(int unreadCount) {
                            // The indicator is looked up on each callback rather than stored in a
                            // field.
                            NotificationsIndicatorLayout notificationsIndicator = findViewById(R.id.notifications_indicator);
                            notificationsIndicator.setUnread(unreadCount);
                        }
            });
            sidebarManager.loadSiderbarLayout(this, mSidebarLayout);
        }
    }

    public void toogleDrawer() {

        // Opens or closes depending on whether the sidebar drawer is open now, and does nothing
        // without a drawer.
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(mSidebarLayout)) {
                closeDrawer();
            }
            else {
                openDrawer();
            }
        }
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mSidebarLayout);
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mSidebarLayout);
        }
    }

    /**
     * Shows the refresh button, attaches the given callback and returns the button so the caller
     * can change it further.
     */
    public ImageButton enableRefreshButton(View.OnClickListener callback){

        ImageButton button = findViewById(R.id.ib_refresh_button);

        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(callback);

        return button;
    }

    /**
     * Each subclass must state whether it is a root screen and supply its action bar title.
     */
    protected abstract boolean isRootView();

    protected abstract String getActionBarTitle();
}
