/*
 * Hosts the feedback web module, creating a FeedbackModuleFragment for a route or the first
 * section and later switching tabs inside the existing fragment. The drawer is closed on every
 * section load, before the fragment is looked up.
 */
package com.fennenor.app.modules.feedback.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.feedback.fragments.FeedbackModuleFragment;

public class FeedbackActivity extends BaseWebviewModuleActivity {

    public static final String TAB_ONE = "tabone";
    public static final String TAB_THREE = "tabthree";

    @Override
    public String getModuleName() {
        return "FeedbackModule";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.activity_feedback_title);
    }

    @Override
    public void loadRoute(Route route) {
        FeedbackModuleFragment moduleFragment = (FeedbackModuleFragment) getWebviewModule();

        if (null == moduleFragment) {
            moduleFragment = new FeedbackModuleFragment();
        }

        addWebViewModuleFragment(route, moduleFragment);
    }

    @Override
    public void loadSectionByName(String sectionName, String... parameters) {
        updateSectionData(sectionName, parameters);
        closeDrawer();

        FeedbackModuleFragment fragment = (FeedbackModuleFragment) getWebviewModule();

        // A new fragment receives both the section name and its parameters, then the method
        // returns without calling loadTab.
        if (null == fragment) {
            fragment = (FeedbackModuleFragment) FeedbackModuleFragment.newInstance(sectionName, parameters);
            addWebViewModuleFragment(fragment);
            return;
        }

        // Only TAB_ONE and TAB_THREE reach loadTab; any other section name leaves the existing
        // fragment unchanged.
        if (sectionName.equals(TAB_ONE)) {
            fragment.loadTab(TAB_ONE);
        } else if (sectionName.equals(TAB_THREE)) {
            fragment.loadTab(TAB_THREE);
        }
    }

}
