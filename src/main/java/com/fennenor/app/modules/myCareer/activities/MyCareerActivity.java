/*
 * Hosts the my-career web module fragment. loadSectionByName creates the fragment on its first
 * call and later switches tabs inside the existing fragment. loadRoute reuses the current
 * fragment, or a new one, to show a deep-link route.
 */
package com.fennenor.app.modules.myCareer.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.myCareer.fragments.ModuleFragment;

public class MyCareerActivity extends BaseWebviewModuleActivity {

    public static final String TAB_ONE = "tabone";
    public static final String TAB_TWO = "tabtwo";
    public static final String TAB_THREE = "tabthree";
    public static final String TAB_FOUR = "tabfour";




    @Override
    public boolean isRootView() {
        // This is the root view only when the app runs as a single module.
        return isSingleModuleApp();
    }


    @Override
    public void loadSectionByName(String sectionTag, String... parameters) {

        // Section data is recorded and the drawer is closed before the fragment is looked up.
        updateSectionData(sectionTag, parameters);

        closeDrawer();

        ModuleFragment fragment = (ModuleFragment) getWebviewModule();

        // On the first call the new fragment carries the tag and parameters itself. The return
        // skips loadTab, because the fragment's own section decides its first page.
        if (fragment == null) {
            fragment = (ModuleFragment) ModuleFragment.newInstance(sectionTag, parameters);

            addWebViewModuleFragment(fragment);
            return;
        }

        // Only the four TAB_* tags switch tabs. Any other tag leaves the loaded page as it is.
        if (sectionTag.equals(TAB_ONE))
            fragment.loadTab(TAB_ONE);
        else if (sectionTag.equals(TAB_TWO))
            fragment.loadTab(TAB_TWO);
        else if (sectionTag.equals(TAB_THREE))
            fragment.loadTab(TAB_THREE);
        else if (sectionTag.equals(TAB_FOUR))
            fragment.loadTab(TAB_FOUR);

    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.my_career);
    }



    @Override
    public String getModuleName() {
        return "MyCareerModule";
    }




    @Override
    public void loadRoute(Route route) {
        // A fragment created here has no section, so the route alone drives its anchor and
        // parameters.
        ModuleFragment webviewModule = (ModuleFragment) getWebviewModule();

        if(webviewModule == null)
            webviewModule =  new ModuleFragment();

        addWebViewModuleFragment(route, webviewModule);
    }
}
