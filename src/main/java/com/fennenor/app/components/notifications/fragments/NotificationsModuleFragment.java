/*
 * A web module fragment for the notifications package that passes its route's parameters to the
 * page.
 */
package com.fennenor.app.components.notifications.fragments;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;

import java.util.HashMap;

public class NotificationsModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "notifications";

    public static Fragment newInstance(String sectionName, String... parameters) {
        return newInstance(new NotificationsModuleFragment(), sectionName, parameters);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.notifications);
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<>();
        // Without a route the page gets an empty map. With a route, all its parameters are copied
        // into a new map, so changing the returned map leaves the route untouched.
        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        }
        return parameters;
    }
}
