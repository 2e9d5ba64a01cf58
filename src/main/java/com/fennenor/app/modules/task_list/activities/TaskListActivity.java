/*
 * Hosts the task-list web-view module in an activity. A route or a section name either creates a
 * ModuleFragment and adds it, or reuses the one already held. For section names, section data is
 * updated and the drawer closed before any tab switch, and only the two tab constants declared
 * here switch the tab of an existing fragment.
 */
package com.fennenor.app.modules.task_list.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.task_list.fragments.ModuleFragment;

public class TaskListActivity extends BaseWebviewModuleActivity {

    public static final String TAB_ONE = "tabone";

    public static final String TAB_THREE = "tabthree";

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.activity_user_tasks_list_title);
    }

    @Override
    public void loadRoute(final Route route) {

        // The held module is cast to ModuleFragment, so holding any other fragment type makes this
        // throw a ClassCastException.
        ModuleFragment module = (ModuleFragment) getWebviewModule();

        if (module == null) {
            module = new ModuleFragment();
        }

        addWebViewModuleFragment(route, module);
    }

    @Override
    public void loadSectionByName(String name, String... args) {

        updateSectionData(name, args);

        closeDrawer();

        ModuleFragment moduleFragment = (ModuleFragment) getWebviewModule();

        if (moduleFragment == null) {
            addWebViewModuleFragment((ModuleFragment) ModuleFragment.newInstance(name, args));

        } else {
            // Any other name leaves an existing fragment showing what it showed, even though
            // updateSectionData already ran with that name.
            if (name.equals(TAB_ONE)) {
                moduleFragment.loadTab(TAB_ONE);
            } else if (name.equals(TAB_THREE)) {
                moduleFragment.loadTab(TAB_THREE);
            }
        }
    }

    @Override
    public String getModuleName() {
        return "TaskListModule";
    }
}
