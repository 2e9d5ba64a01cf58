/*
 * Hosts the users web-view module, creating a UsersModuleFragment or reusing the one held, for
 * either a route or a section name. Unlike the task list, every section name is passed to the
 * existing fragment's loadTab and the drawer is not closed. The analytics screen name reuses the
 * module name "Users".
 */
package com.fennenor.app.modules.users.activities;

import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.users.fragments.UsersModuleFragment;

public class UsersActivity extends BaseWebviewModuleActivity {

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    public void loadRoute(final Route route) {

        UsersModuleFragment module = (UsersModuleFragment) getWebviewModule();

        if (module == null) {
            module = new UsersModuleFragment();
        }

        addWebViewModuleFragment(route, module);
    }

    @Override
    public void loadSectionByName(String name, String... args) {

        updateSectionData(name, args);

        UsersModuleFragment usersModuleFragment = (UsersModuleFragment) getWebviewModule();

        if (usersModuleFragment == null) {
            addWebViewModuleFragment((UsersModuleFragment) UsersModuleFragment.newInstance(name, args));

        } else {
            // No name check here: known and unknown names alike are passed through as the tab to
            // load.
            usersModuleFragment.loadTab(name);
        }
    }

    @Override
    public String getModuleName() {
        return "Users";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getModuleName();
    }
}
