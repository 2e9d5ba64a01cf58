/*
 * Configures the users web-view module from an optional route held by the base class. The route's
 * anchor overrides the default one, and its parameters become the request parameters. No
 * "standalone" flag is added, so with no route the parameter map is empty.
 */
package com.fennenor.app.modules.users.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class UsersModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "users";

    public static Fragment newInstance(String name, String... args) {

        return newInstance(new UsersModuleFragment(), name, args);
    }

    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }


    public String getAnchor() {
        // Default anchor unless a route exists and carries a non-empty anchor.
        return !mRoute.isEmpty() ? mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get() : super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        final HashMap<String, String> parameters = new HashMap<>();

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
