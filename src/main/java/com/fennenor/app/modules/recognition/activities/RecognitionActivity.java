/*
 * Hosts the recognition web module fragment. The first loadSectionByName call creates the fragment
 * from the section tag. Later calls switch pages inside it by calling page script, and loadRoute
 * reuses or creates the fragment to show a deep-link route.
 */
package com.fennenor.app.modules.recognition.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.recognition.fragments.RecognitionModuleFragment;

public class RecognitionActivity extends BaseWebviewModuleActivity {

    public static final String TAB_FEED = "feed";
    public static final String TAB_ME = "me";
    public static final String TAB_OTHERS = "others";
    public static final String TAB_ACHIEVEMENTS = "achievements";

    @Override
    public void loadSectionByName(String sectionTag, String... parameters) {

        // The parameters are recorded here, but the fragment is created from the tag alone.
        updateSectionData(sectionTag, parameters);

        RecognitionModuleFragment fragment = (RecognitionModuleFragment) getWebviewModule();

        // On the first call, getAnchor picks the starting page from the tag. The return skips the
        // script page switch.
        if (fragment == null) {
            fragment = (RecognitionModuleFragment) RecognitionModuleFragment.newInstance(sectionTag);
            addWebViewModuleFragment(fragment);
            return;
        }

        // With an existing fragment, each known tab tag runs its matching page function. An
        // unknown tag does nothing.
        if (sectionTag.equals(TAB_FEED))
            fragment.loadFeedPage();
        else if (sectionTag.equals(TAB_ME))
            fragment.loadMePage();
        else if (sectionTag.equals(TAB_OTHERS))
            fragment.loadOthersPage();
        else if (sectionTag.equals(TAB_ACHIEVEMENTS))
            fragment.loadAchievementsPage();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.recognition);
    }


    @Override
    public String getModuleName() {
        return "RecognitionModule";
    }


    @Override
    public void loadRoute(Route route) {
        // A fragment created here has no section, so the route drives its anchor and parameters.
        RecognitionModuleFragment webviewModule = (RecognitionModuleFragment) getWebviewModule();

        if(webviewModule == null)
            webviewModule =  new RecognitionModuleFragment();

        addWebViewModuleFragment(route, webviewModule);
    }
}
