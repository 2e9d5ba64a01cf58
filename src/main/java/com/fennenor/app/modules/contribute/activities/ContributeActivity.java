/*
 * Hosts the contribute web module, whose two sections, contributes and achievements, map to the
 * dashboard and achievements pages in the web view.
 */
package com.fennenor.app.modules.contribute.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.contribute.fragments.ContributeModuleFragment;

public class ContributeActivity extends BaseWebviewModuleActivity {
    public static final String TAB_CONTRIBUTES = "contributes";
    public static final String TAB_ACHIEVEMENTS = "achievements";

    /**
     * Reuses the attached fragment when there is one, creates a fresh one only otherwise, and
     * passes the route to it.
     */
    public void loadRoute (Route route) {
        ContributeModuleFragment webViewFragment = (ContributeModuleFragment) getWebviewModule();

        if (webViewFragment == null)
            webViewFragment = new ContributeModuleFragment();

        addWebViewModuleFragment(route, webViewFragment);
    }

    public void loadSectionByName(String section, String ... parameters) {

        updateSectionData(section, parameters);

        ContributeModuleFragment webViewFragment = (ContributeModuleFragment) getWebviewModule();

        // Without an attached fragment, one is created for the section and parameters and nothing
        // more is done. With one, the section picks a page swap, and any other name only updates
        // section data.
        if (webViewFragment == null) {
            webViewFragment = (ContributeModuleFragment) ContributeModuleFragment.newInstance(section, parameters);
            addWebViewModuleFragment(webViewFragment);
            return;
        }

        if(section.equals(TAB_CONTRIBUTES))
            webViewFragment.loadDashboardPage();
        else if(section.equals(TAB_ACHIEVEMENTS))
            webViewFragment.loadAchievementsPage();

    }

    protected String getActionBarTitle() {
        return getString(R.string.contribute);
    }

    @Override
    public String getModuleName() {
        return "ContributeModule";
    }

    @Override
    public boolean isRootView() { return false; }
}
