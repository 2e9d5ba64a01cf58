/*
 * Provides the my-career web page. The anchor and parameters come from the route when one is set,
 * otherwise from the section. TAB_THREE opens the search page, and any non-blank section is also
 * sent as a cycle token.
 */
package com.fennenor.app.modules.myCareer.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.myCareer.activities.MyCareerActivity;

import java.util.HashMap;

public class ModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "my_career";

    public static Fragment newInstance(String sectionTag, String... parameters) {
        return newInstance(new ModuleFragment(), sectionTag, parameters);
    }

    @Override
    public boolean isRootView() {
        // The host activity decides whether this is the root view.
        return getBaseActivity().isSingleModuleApp();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.my_career);
    }

    @Override
    public String getAnchor() {
        // A route overrides the section. An empty route anchor falls back to the base class
        // anchor.
        if(!mRoute.isEmpty()){
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor(): mRoute.get().getAnchor().get();
        }
        else{
            //Redirect user to the search page
            if(mSection.equals(MyCareerActivity.TAB_THREE)) {
                return "#searchUserPage";
            }
        }

        return super.getAnchor();
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<>();
        // Always sent, and put first so that a route parameter of the same name can override it.
        parameters.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");

        if(!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        }
        else if (mSection.trim().length() > 0) {
            parameters.put("cycle_token", mSection.trim());
        }



        return parameters;
    }
}
