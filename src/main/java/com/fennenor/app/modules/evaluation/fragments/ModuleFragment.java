/*
 * Evaluation web fragment that turns either a deep-link route or a section name into the page
 * anchor and query parameters. A route, when present, wins over the section in both getAnchor and
 * getParameters.
 */
package com.fennenor.app.modules.evaluation.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.evaluation.activities.EvaluationActivity;

import java.util.HashMap;

public class ModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "evaluation";

    public static Fragment newInstance(String sectionName, String... parameters) {
        return newInstance(new ModuleFragment(), sectionName, parameters);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.evaluation);
    }

    @Override
    public String getAnchor() {
        // The route's anchor comes first, then the base anchor; without a route, the TAB_LOGS
        // section opens #searchUserPage.
        if (!mRoute.isEmpty()) {

            if (mRoute.get().getAnchor().isEmpty()) {
                return super.getAnchor();
            } else {
                return mRoute.get().getAnchor().get();
            }

        } else {
            if (mSection.equals(EvaluationActivity.TAB_LOGS)) {
                return "#searchUserPage";
            } else {
                return super.getAnchor();
            }
        }
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<>();

        // Set before the route's values are merged, so a route parameter named standalone replaces
        // it.
        parameters.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");

        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        } else {
            // Without a route the trimmed section name becomes cycle_token, e.g. " abc " gives
            // cycle_token=abc; a blank section adds nothing.
            String cycleToken = mSection.trim();

            if (cycleToken.length() > 0) {
                parameters.put("cycle_token", cycleToken);
            }
        }

        return parameters;
    }

    @Override
    public boolean isRootView() {
        return false;
    }
}
