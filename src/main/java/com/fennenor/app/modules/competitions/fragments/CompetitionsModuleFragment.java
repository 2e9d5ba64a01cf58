/*
 * Web view fragment for the competitions module. It changes tabs by running changeToTab in the
 * page, and it builds the anchor and query parameters from a deep link route when one is present,
 * otherwise from the section.
 */
package com.fennenor.app.modules.competitions.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.competitions.activities.CompetitionsActivity;

import java.util.HashMap;

public class CompetitionsModuleFragment extends WebViewModuleFragment {
    public static final String MODULE_NAME = "competitions";
    private static final String PREFS_SHOW_TUTORIAL = "CompetitionsModuleFragment_PREFS_SHOW_TUTORIAL";


    public static Fragment newInstance(String section, String... parameters) {
        CompetitionsModuleFragment fragment = new CompetitionsModuleFragment();
        return newInstance(fragment, section, parameters);
    }

    public String getActionBarTitle() {
        return getString(R.string.competitions);
    }


    public void loadTabHome() {
        // Each tab loader runs changeToTab in the loaded page with the tab name, for example
        // changeToTab('tabone') for home.
        webView.loadUrl("javascript:changeToTab('" + CompetitionsActivity.TAB_HOME + "')");
    }

    public void loadTabPlay() {
        webView.loadUrl("javascript:changeToTab('" + CompetitionsActivity.TAB_PLAY + "')");
    }

    public void loadTabActivityLogs() {
        webView.loadUrl("javascript:changeToTab('" + CompetitionsActivity.TAB_LOGS + "')");
    }
    public void loadTabRanking() {  webView.loadUrl("javascript:changeToTab('tabfour')");   }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getAnchor() {
        // A route takes precedence: its anchor is used if set, otherwise the default. For example,
        // no route and section "tabthree" gives "#searchUserPage".
        if(!mRoute.isEmpty())
            return mRoute.get().getAnchor().isEmpty()? super.getAnchor():mRoute.get().getAnchor().get();

        if(mSection.equals(CompetitionsActivity.TAB_LOGS))
            return "#searchUserPage";

        return super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<>();
        // This is set before the route parameters are merged, so a route carrying is_supervisor
        // replaces this "0".
        parameters.put("is_supervisor", "0");

        // Add all parameters from the route if it's present. This makes deep linking work.
        if(!mRoute.isEmpty())
            parameters.putAll(mRoute.get().getParameters());

        return parameters;
    }

    @Override
    public boolean isRootView() {
        return false;
    }
}
