/*
 * Hosts the evaluation web module, building or reusing a single ModuleFragment for either a
 * deep-link route or a named section. Both entry points check getWebviewModule first, so an
 * existing fragment is reused rather than replaced.
 */
package com.fennenor.app.modules.evaluation.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.evaluation.fragments.ModuleFragment;

public class EvaluationActivity extends BaseWebviewModuleActivity {

    public static final String TAB_HOME = "tabone";
    public static final String TAB_PLAY = "tabtwo";
    /**
     * Section whose anchor ModuleFragment maps to #searchUserPage.
     */
    public static final String TAB_LOGS = "tabthree";
    public static final String TAB_RANKING = "ranking";

    @Override
    public String getModuleName() {
        return "EvaluationModule";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.evaluation);
    }

    @Override
    public void loadRoute(Route route) {
        ModuleFragment moduleFragment = (ModuleFragment) getWebviewModule();

        // A route always reaches addWebViewModuleFragment, with either the existing fragment or a
        // fresh one.
        if (null == moduleFragment) {
            moduleFragment = new ModuleFragment();
        }

        addWebViewModuleFragment(route, moduleFragment);
    }

    @Override
    public void loadSectionByName(String sectionName, String... parameters) {
        updateSectionData(sectionName, parameters);
        closeDrawer();
        ModuleFragment fragment = (ModuleFragment) getWebviewModule();

        // A fragment is created here only when none exists; when one already exists, nothing
        // beyond updateSectionData and closeDrawer runs.
        if (null == fragment) {
            fragment = (ModuleFragment) ModuleFragment.newInstance(sectionName, parameters);
            addWebViewModuleFragment(fragment);
        }
    }

}
