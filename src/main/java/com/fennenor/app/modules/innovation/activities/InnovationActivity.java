/*
 * Hosts the innovation web-view module, creating an InnovationModuleFragment on demand. It either
 * attaches that fragment for a deep-link route or drives it by section name. When a fragment
 * already exists, a section request that matches one of the four tab names goes to its loadTab
 * instead of rebuilding the fragment.
 */
package com.fennenor.app.modules.innovation.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.innovation.fragments.InnovationModuleFragment;

public class InnovationActivity extends BaseWebviewModuleActivity {
    public static final String TAB_ONE = "tabone";
    private static final String TAB_TWO = "tabtwo";
    private static final String TAB_THREE = "tabthree";
    private static final String TAB_FOUR = "tabfour";

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.innovation);
    }

    @Override
    public String getModuleName() {
        return "InnovationModule";
    }

    @Override
    public void loadRoute(Route route){
        // An existing fragment is reused, and a new one is built only when none is attached.
        InnovationModuleFragment webviewModule = (InnovationModuleFragment) getWebviewModule();

        if(webviewModule == null)
            webviewModule = new InnovationModuleFragment();

        addWebViewModuleFragment(route, webviewModule);
    }

    @Override
    public void loadSectionByName(String section, String... params) {
        // Section data is recorded first on every call, whether or not a fragment already exists.
        updateSectionData(section, params);
        InnovationModuleFragment webviewModule = (InnovationModuleFragment) getWebviewModule();

        if(webviewModule == null) {
            webviewModule = (InnovationModuleFragment) InnovationModuleFragment.newInstance(section, params);
            addWebViewModuleFragment(webviewModule);
        }else{
            // Section names outside the four tabs do nothing to an existing fragment beyond the
            // recorded section data.
            if(section.equals(TAB_ONE)){
                webviewModule.loadTab(TAB_ONE);
            }else if(section.equals(TAB_TWO)){
                webviewModule.loadTab(TAB_TWO);
            }else if(section.equals(TAB_THREE)){
                webviewModule.loadTab(TAB_THREE);
            }else if(section.equals(TAB_FOUR)){
                webviewModule.loadTab(TAB_FOUR);
            }
        }
    }

}
