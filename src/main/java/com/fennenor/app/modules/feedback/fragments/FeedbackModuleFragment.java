/*
 * Feedback web fragment that takes its anchor and extra parameters from a deep-link route when one
 * is set, and otherwise falls back to the base fragment's anchor. It always reports itself as a
 * non-root view.
 */
package com.fennenor.app.modules.feedback.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class FeedbackModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "feedback";

    public static Fragment newInstance(String sectionName, String... parameters) {
        return newInstance(new FeedbackModuleFragment(), sectionName, parameters);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity_feedback_title);
    }

    @Override
    public String getAnchor() {
        if (!mRoute.isEmpty()) {

            if (mRoute.get().getAnchor().isEmpty()) {
                return super.getAnchor();
            } else {
                return mRoute.get().getAnchor().get();
            }

        } else {
            return super.getAnchor();
        }
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<>();

        // standalone is 1 in a single-module app and 0 otherwise; a route parameter of the same
        // name replaces it, since the route is merged afterwards.
        parameters.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");

        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        }

        return parameters;
    }

    @Override
    public boolean isRootView() {
        return false;
    }
}
