/*
 * Hosts the hot-or-not web module and switches it between its dashboard and achievements pages.
 * loadRoute reuses or creates the fragment for a route. loadSectionByName records the section and
 * closes the drawer for the experiment preview. It then either creates a fragment for that section
 * or tells the existing fragment which page to load.
 */
package com.fennenor.app.modules.hotornot.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.hotornot.fragments.HotOrNotModuleFragment;

/**
 * Container activity that hosts the hot-or-not module fragment.
 */
public class HotOrNotActivity extends BaseWebviewModuleActivity {

    public static final String TAB_DASHBOARD = "compara\u00e7\u00f5es";
    public static final String TAB_ACHIEVEMENTS = "conquistas";

    @Override
    public void loadRoute(Route route) {
        HotOrNotModuleFragment module = (HotOrNotModuleFragment) getWebviewModule();
        if (module == null) {
            module = new HotOrNotModuleFragment();
        }

        addWebViewModuleFragment(route, module);
    }

    @Override
    public void loadSectionByName(String section, String... args) {
        updateSectionData(section, args);
        // Only EXPERIMENT_PREVIEW closes the drawer; any other section skips this step.
        switch (section) {
            case HotOrNotModuleFragment.EXPERIMENT_PREVIEW:
                closeDrawer();
                break;
        }
        HotOrNotModuleFragment module = (HotOrNotModuleFragment) getWebviewModule();

        // A new fragment gets the section and args through newInstance.
        if (module == null) {
            module = (HotOrNotModuleFragment) HotOrNotModuleFragment.newInstance(section, args);
            addWebViewModuleFragment(module);
        } else {
            // Sections other than the two tab names, EXPERIMENT_PREVIEW included, leave an
            // existing fragment's page unchanged.
            switch (section) {
                case TAB_ACHIEVEMENTS:
                    module.loadAchievementsPage();
                    break;
                case TAB_DASHBOARD:
                    module.loadDashboardPage();
                    break;
            }
        }
    }

    @Override
    protected String getActionBarTitle() {
        // The title comes from the hotornot string resource, unlike the home and profile screens,
        // which return null.
        return getString(R.string.hotornot);
    }

    @Override
    public String getModuleName() {
        return "HotOrNotModule";
    }
}
