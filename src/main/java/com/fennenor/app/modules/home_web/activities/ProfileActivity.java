/*
 * Shows the home web module's profile page as a separate screen that is neither root nor home.
 * getIntent builds a route carrying openstandaloneprofile "1" and the "#externalRouting" anchor.
 * onCreate then fills mRoute from the saved state after recreation, or from the launching intent
 * otherwise. loadRoute puts that route into a HomeWebModuleFragment, and section requests are
 * ignored.
 */
package com.fennenor.app.modules.home_web.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.home_web.fragments.HomeWebModuleFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the standalone user profile page.
 */
public class ProfileActivity extends BaseWebviewModuleActivity {
    public static Intent getIntent(Context context) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("openstandaloneprofile", "1");
        Route route = new Route(HomeWebModuleFragment.MODULE_NAME, parameters);
        route.setAnchor("#externalRouting");
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(NavigationManager.ARG_ROUTE, route);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mRoute is assigned before super.onCreate, so the route is already in place while the
        // base class sets up. The saved state takes priority over the intent after recreation.
        if (savedInstanceState != null) {
            mRoute = NavigationManager.getModuleRoute(savedInstanceState);
        } else {
            mRoute = NavigationManager.getModuleRoute(getIntent());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadRoute(Route route) {
        HomeWebModuleFragment module = (HomeWebModuleFragment) getWebviewModule();
        if (module == null) {
            module = new HomeWebModuleFragment();
        }

        addWebViewModuleFragment(route, module);
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    public String getAnalyticsScreenName() {
        return getModuleName();
    }

    @Override
    public String getModuleName() {
        return "ProfileModule";
    }

    /**
     * Section requests are ignored here; the page shown is decided only by the route.
     */
    @Override
    public void loadSectionByName(String section, String... args) {
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    /**
     * Always returns true, so this screen asks for the bottom menu to be hidden when it starts.
     */
    protected boolean hideBottomenuOnStart() {
        return true;
    }

    @Override
    public boolean isHome() {
        return false;
    }
}
