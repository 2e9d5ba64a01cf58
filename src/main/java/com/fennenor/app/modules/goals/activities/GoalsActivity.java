/*
 * Hosts the goals web module, reusing a single GoalsModuleFragment for routes and sections.
 * Sections fall into two groups: four tab names, which loadTab switches to on an existing
 * fragment, and four page names from GoalsModuleFragment, which close the drawer. The activity
 * counts as the root view only when the app runs as a single module.
 */
package com.fennenor.app.modules.goals.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.goals.fragments.GoalsModuleFragment;

public class GoalsActivity extends BaseWebviewModuleActivity {

    public static final String TAB_FEED = "tabone";
    public static final String TAB_ME = "tabtwo";
    public static final String TAB_OTHERS = "tabthree";
    public static final String TAB_ACHIEVEMENTS = "tabfour";

    @Override
    public boolean isRootView() {
        return isSingleModuleApp();
    }

    @Override
    public String getModuleName() {
        return "GoalsModule";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.goals);
    }

    @Override
    public void loadRoute(Route route) {
        GoalsModuleFragment moduleFragment = (GoalsModuleFragment) getWebviewModule();

        if (null == moduleFragment) {
            moduleFragment = new GoalsModuleFragment();
        }

        addWebViewModuleFragment(route, moduleFragment);
    }

    @Override
    public void loadSectionByName(String sectionName, String... parameters) {
        updateSectionData(sectionName, parameters);

        // The drawer closes only for the detail and list page sections; tab sections leave it as
        // it was.
        switch (sectionName) {
            case GoalsModuleFragment.GOALS_GOAL_DETAILS_PAGE:
            case GoalsModuleFragment.GOALS_CHALLENGE_DETAILS_PAGE:
            case GoalsModuleFragment.GOALS_GOALS_LIST_PAGE:
            case GoalsModuleFragment.GOALS_OTHER_GOAL_DETAILS_PAGE:
                closeDrawer();
                break;
        }

        GoalsModuleFragment fragment = (GoalsModuleFragment) getWebviewModule();

        if (null == fragment) {
            // A new fragment takes the section and parameters through newInstance, and the method
            // returns before any tab switch.
            fragment = (GoalsModuleFragment) GoalsModuleFragment.newInstance(sectionName, parameters);
            addWebViewModuleFragment(fragment);
            return;
        }

        // For an existing fragment only the four tab names are acted on; a page section such as
        // GOALS_GOAL_DETAILS_PAGE adds nothing further here.
        if (sectionName.equals(TAB_FEED)) {
            fragment.loadTab(TAB_FEED);
        } else if (sectionName.equals(TAB_ME)) {
            fragment.loadTab(TAB_ME);
        } else if (sectionName.equals(TAB_OTHERS)) {
            fragment.loadTab(TAB_OTHERS);
        } else if (sectionName.equals(TAB_ACHIEVEMENTS)) {
            fragment.loadTab(TAB_ACHIEVEMENTS);
        }
    }

}
