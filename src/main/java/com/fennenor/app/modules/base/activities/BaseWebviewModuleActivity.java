/*
 * Host for a module shown in one WebViewModuleFragment, kept under a fixed tag in R.id.container.
 * onCreate registers a local receiver for web module updates and picks the layout. On a fresh
 * start it loads the intent's route if there is one, otherwise the intent's section; on recreation
 * it only reads the route and section from saved state and loads nothing. Back presses walk the
 * web view history first. Opening the sidebar drawer fills the sidebar and the tutorials of the
 * fragment's module.
 */
package com.fennenor.app.modules.base.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.ui.viewgroup.SidebarLayout;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.ResourceProvider;

/**
 * Extend this class to create a new module that contains a WebView module.
 */
public abstract class BaseWebviewModuleActivity extends SingleModuleInstanceActivity implements ModuleInteractionListener {

    /**
     * Used both to add and to look up the fragment, so getWebviewModule finds only fragments added
     * through addWebViewModuleFragment.
     */
    private final static String TAG_WEB_VIEW_MODULE_FRAGMENT = "TAG_WEB_VIEW_MODULE_FRAGMENT";

    protected String mModuleSectionName;
    protected String[] mModuleSectionArgs;
    private BroadcastReceiver mNewNotificationBroadCasterReceiver;
    /**
     * Route read from the intent, or from saved state on recreation; when it is empty, the section
     * name and arguments decide what loads.
     */
    protected Optional<Route> mRoute;

    public abstract String getModuleName();

    @Override
    public String getAnalyticsScreenName() {
        return getModuleName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NavigationManager.saveModuleSectionName(mModuleSectionName, outState);
        NavigationManager.saveModuleSectionArgs(mModuleSectionArgs, outState);
    }

    /**
     * Runs after onStart and sets the section fields again from the same bundle onCreate read; a
     * null bundle leaves them unchanged.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }

        mModuleSectionName = NavigationManager.getModuleSectionName(savedInstanceState);
        mModuleSectionArgs = NavigationManager.getModuleSectionArgs(savedInstanceState);
    }

    /**
     * Transparent show requests are dropped; hides and opaque shows go to the parent. Unlike
     * BaseModuleActivity, there is no check for a finishing screen here.
     */
    @Override
    public void setLoading(boolean isLoading, boolean transparent) {
        if (!isLoading) {
            super.setLoading(isLoading, transparent);
            return;
        }

        if (transparent) {
            return;
        }

        super.setLoading(isLoading, transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each UPDATE_WEBMODULE_TAG local broadcast marks the sidebar dirty and refreshes
        // notifications in the current web view fragment; the receiver is unregistered in
        // onDestroy.
        mNewNotificationBroadCasterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SeiMaisApplication.getInstance().getSidebarManager().setDirty();
                getWebviewModule().updateNotifiations();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_WEBMODULE_TAG);
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app's
        // process reach it; onDestroy removes it.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mNewNotificationBroadCasterReceiver, intentFilter);

        if (isSingleModuleApp()) {
            setContentView(R.layout.activity_single_module_layout);
        }
        else {
            setContentView(R.layout.v2_activity_layout);
        }

        Intent intent = getIntent();
        // Read from the intent first; the saved-state bundle overrides it when the screen is
        // recreated.
        mRoute = NavigationManager.getModuleRoute(intent);

        if (savedInstanceState != null) {
            mRoute = NavigationManager.getModuleRoute(savedInstanceState);
            mModuleSectionName = NavigationManager.getModuleSectionName(savedInstanceState);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(savedInstanceState);

            // On recreation nothing is loaded, because the fragment manager restores the
            // previously committed fragment during super.onCreate, and loading again would replace
            // it.
            return;
        }

        // For example, an intent carrying a route goes to loadRoute, while one without a route
        // loads the section named in the intent's extras.
        if (mRoute.isEmpty()) {
            mModuleSectionName = NavigationManager.getModuleSectionName(intent);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(intent);
            this.loadSectionByName(mModuleSectionName, mModuleSectionArgs);
        } else {
            loadRoute(mRoute.get());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after a successful unregister, so a second onDestroy call skips the
        // unregister.
        if(mNewNotificationBroadCasterReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mNewNotificationBroadCasterReceiver);
                mNewNotificationBroadCasterReceiver = null;
            }
            catch(IllegalArgumentException e) {
                // It's okay if the BroadcastReceiver was already unregistered
            }
        }
    }

    @Override
    public void showMissionStepCompleted(String missionToken, String stepCompletedJson) {
        NavigationManager.openMission(this, missionToken, stepCompletedJson);
    }

    /**
     * The sidebar content is built each time the drawer opens rather than once. Clicking a
     * tutorial item shows the tutorial in the current web view fragment and then calls
     * toogleDrawer.
     */
    @Override
    protected DrawerLayout.DrawerListener getSidebarDrawerListener(final SidebarManager sidebarManager) {
        return new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                sidebarManager.loadSiderbarLayout(BaseWebviewModuleActivity.this, (SidebarLayout) BaseWebviewModuleActivity.this.findViewById(R.id.sidebar));
                ResourceProvider resourceProvider = new ResourceProvider(getBaseContext());
                sidebarManager.loadTutorials(resourceProvider, getWebviewModule().getModuleName(), (SidebarLayout) findViewById(R.id.sidebar), (view) -> {
                    getWebviewModule().showTutorial();
                    BaseWebviewModuleActivity.this.toogleDrawer();
                });
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };
    }

    /**
     * Returns null when no fragment with the tag is in the manager, for example before the first
     * add transaction has run.
     */
    public WebViewModuleFragment getWebviewModule() {
        return (WebViewModuleFragment) getSupportFragmentManager().findFragmentByTag(TAG_WEB_VIEW_MODULE_FRAGMENT);
    }

    /**
     * The route goes into the fragment's arguments before the commit. replace removes whatever was
     * in the container, so only one fragment holds the tag. commit runs later, so a lookup
     * straight after this call can still miss the fragment.
     */
    public void addWebViewModuleFragment(final Route route, WebViewModuleFragment fragment) {
        Bundle bundle = new Bundle();
        NavigationManager.saveRoute(bundle, route);
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, TAG_WEB_VIEW_MODULE_FRAGMENT).commit();
    }

    /**
     * Same replace with the fixed tag, but the fragment's existing arguments are left as they are.
     */
    public void addWebViewModuleFragment(WebViewModuleFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, TAG_WEB_VIEW_MODULE_FRAGMENT).commit();
    }

    /**
     * Only updates the fields and loads nothing; the new values reach the saved state at the next
     * onSaveInstanceState.
     */
    protected void updateSectionData(String sectionName, String... sectionArgs) {
        this.mModuleSectionName = sectionName;
        this.mModuleSectionArgs = sectionArgs;
    }

    @Override
    public void onModuleVisible(BaseFragment fragment) {

    }

    /**
     * Back first moves through the fragment's web history; the default back action runs only when
     * there is no page to return to.
     */
    @Override
    public void onBackPressed() {
        WebViewModuleFragment fragment = getWebviewModule();
        if(fragment.canGoBack()){
            fragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isRootView() {
        return true;
    }
}
