/*
 * Hosts the contests web module. It reuses an attached web view fragment for routes and creates
 * one for a section only when none exists.
 */
package com.fennenor.app.modules.contests.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.contests.fragments.ContestsModuleFragment;

public class ContestsActivity extends BaseWebviewModuleActivity {

    public void loadRoute (Route route) {
        ContestsModuleFragment webViewFragment = (ContestsModuleFragment) getWebviewModule();

        if (webViewFragment == null)
            webViewFragment = new ContestsModuleFragment();

        addWebViewModuleFragment(route, webViewFragment);
    }

    @Override
    public void loadSectionByName(String section, String ... parameters) {

        updateSectionData(section, parameters);
        // The drawer is closed before the fragment lookup. An already attached fragment is left as
        // it is, so for it only the section data changes.
        closeDrawer();

        ContestsModuleFragment webViewFragment = (ContestsModuleFragment) getWebviewModule();

        if (webViewFragment == null) {
            webViewFragment = (ContestsModuleFragment) ContestsModuleFragment.newInstance(section, parameters);
            addWebViewModuleFragment(webViewFragment);
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.contests);
    }

    @Override
    public String getModuleName() {
        return "ContestsModule";
    }
}
