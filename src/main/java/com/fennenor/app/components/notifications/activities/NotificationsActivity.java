/*
 * A module screen that hosts the notifications web module in a NotificationsModuleFragment and
 * reuses the fragment already shown when there is one.
 */
package com.fennenor.app.components.notifications.activities;

import android.content.Context;
import android.content.Intent;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.components.notifications.fragments.NotificationsModuleFragment;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;

/**
 * The user's notifications: the "notifications" web package in a module screen.
 */
public class NotificationsActivity extends BaseWebviewModuleActivity {

    public static final String TAB_ONE = "tabone";

    public static Intent getIntent(Context context) {
        // Builds the launch intent through NavigationManager with the TAB_ONE tag.
        return NavigationManager.getIntent(context, NotificationsActivity.class, TAB_ONE);
    }

    @Override
    public String getModuleName() {
        return "NotificationsModule";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.notifications);
    }

    @Override
    public void loadRoute(Route route) {
        // The hosted module must be a NotificationsModuleFragment or this cast throws; when there
        // is none yet, a new one is created and given the route.
        NotificationsModuleFragment moduleFragment = (NotificationsModuleFragment) getWebviewModule();

        if (null == moduleFragment) {
            moduleFragment = new NotificationsModuleFragment();
        }

        addWebViewModuleFragment(route, moduleFragment);
    }

    @Override
    public void loadSectionByName(String sectionName, String... parameters) {
        updateSectionData(sectionName, parameters);
        closeDrawer();

        // A fragment is created only when none is hosted; an existing one stays in place after the
        // section data is updated.
        if (null == getWebviewModule()) {
            addWebViewModuleFragment((NotificationsModuleFragment) NotificationsModuleFragment.newInstance(sectionName, parameters));
        }
    }
}
