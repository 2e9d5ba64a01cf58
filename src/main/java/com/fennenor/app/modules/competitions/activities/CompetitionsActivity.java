/*
 * Hosts the competitions web module and switches between its tabs. Both entry points reuse the web
 * view fragment already attached when there is one. loadRoute passes a route to that fragment.
 * loadSectionByName either creates a fragment for the section or, if one exists, asks it to change
 * tab through JavaScript.
 */
package com.fennenor.app.modules.competitions.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.competitions.fragments.CompetitionsModuleFragment;

public class CompetitionsActivity extends BaseWebviewModuleActivity {
    public static final String TAB_HOME = "tabone";
    public static final String TAB_PLAY = "tabtwo";
    public static final String TAB_LOGS = "tabthree";
    public static final String TAB_RANKING = "ranking";

    public void loadRoute (Route route) {
        CompetitionsModuleFragment webViewFragment = (CompetitionsModuleFragment) getWebviewModule();

        if (webViewFragment == null)
            webViewFragment = new CompetitionsModuleFragment();

        addWebViewModuleFragment(route, webViewFragment);
    }

    public void loadSectionByName(String section, String ... parameters) {

        updateSectionData(section, parameters);

        CompetitionsModuleFragment webViewFragment = (CompetitionsModuleFragment) getWebviewModule();

        // A new fragment receives the section and parameters directly, so no tab switch call is
        // made for it.
        if (webViewFragment == null) {
            webViewFragment = (CompetitionsModuleFragment) CompetitionsModuleFragment.newInstance(section, parameters);
            addWebViewModuleFragment(webViewFragment);
            return;
        }

        // This is reached only when a fragment is already attached, so section must be non-null
        // here. A name that matches none of the tab constants changes no tab.
        if(section.equals(TAB_HOME))
            webViewFragment.loadTabHome();
        else if(section.equals(TAB_PLAY))
            webViewFragment.loadTabPlay();
        else if(section.equals(TAB_LOGS))
            webViewFragment.loadTabActivityLogs();
        else if(section.equals(TAB_RANKING))
            webViewFragment.loadTabRanking();

    }

    protected String getActionBarTitle() {
        return getString(R.string.competitions);
    }

    @Override
    public String getModuleName() {
        return "CompetitionsModule";
    }
}
