/*
 * Web view fragment for the contests module that takes the anchor and parameters from a deep link
 * route when there is one.
 */
package com.fennenor.app.modules.contests.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class ContestsModuleFragment extends WebViewModuleFragment {
    public static final String MODULE_NAME = "contests";

    public static Fragment newInstance(String section, String... parameters) {
        ContestsModuleFragment fragment = new ContestsModuleFragment();
        return newInstance(fragment, section, parameters);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.contests);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getAnchor() {
        // The route's anchor wins when set; otherwise, with or without a route, the base class
        // anchor is returned.
        if(!mRoute.isEmpty())
            return mRoute.get().getAnchor().isEmpty()? super.getAnchor():mRoute.get().getAnchor().get();

        return super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<>();
        // Sends "1" when the app runs as a single module and "0" otherwise. It is set before route
        // parameters are merged, so a route carrying standalone overrides it.
        parameters.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");

        // Add all parameters from the route if it's present. This makes deep linking work.
        if(!mRoute.isEmpty())
            parameters.putAll(mRoute.get().getParameters());

        return parameters;
    }

    @Override
    public boolean isRootView() { return false; }
}
