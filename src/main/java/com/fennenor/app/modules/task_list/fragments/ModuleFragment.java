/*
 * Configures the task web-view module from an optional route held by the base class. The route's
 * anchor, when it has one, replaces the default anchor. The route's parameters are merged over a
 * "standalone" flag taken from preferences.
 */
package com.fennenor.app.modules.task_list.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class ModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "tasks";

    public static Fragment newInstance(String name, String... args) {

        return newInstance(new ModuleFragment(), name, args);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity_user_tasks_list_title);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    public String getAnchor() {
        // Nested conditional: with no route, or a route whose anchor is empty, the base anchor is
        // used. A route with anchor "x" yields "x".
        return !mRoute.isEmpty() ? mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get() : super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        final HashMap<String, String> parameters = new HashMap<>();
        // The flag is "1" for a single-module app and "0" otherwise. A route parameter named
        // "standalone" overwrites it, because putAll runs afterwards.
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
