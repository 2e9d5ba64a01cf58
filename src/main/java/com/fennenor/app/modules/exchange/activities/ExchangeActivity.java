/*
 * Hosts the exchange web module and switches between its categories and transactions pages. A
 * route or the first section creates the ExchangeModuleFragment; later sections call into the
 * existing fragment instead of replacing it.
 */
package com.fennenor.app.modules.exchange.activities;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.exchange.fragments.ExchangeModuleFragment;

public class ExchangeActivity extends BaseWebviewModuleActivity {

    public static final String TAB_CATEGORIES = "categories";
    public static final String TAB_TRANSACTIONS = "transactions";

    @Override
    public String getModuleName() {
        return "ExchangeModule";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.exchange);
    }

    @Override
    public void loadRoute(Route route) {
        ExchangeModuleFragment moduleFragment = (ExchangeModuleFragment) getWebviewModule();

        if (null == moduleFragment) {
            moduleFragment = new ExchangeModuleFragment();
        }

        addWebViewModuleFragment(route, moduleFragment);
    }

    @Override
    public void loadSectionByName(String sectionName, String... parameters) {
        // No closeDrawer call is made here, so the drawer is left as it was.
        updateSectionData(sectionName, parameters);
        ExchangeModuleFragment fragment = (ExchangeModuleFragment) getWebviewModule();

        if (null == fragment) {
            // Only the section name is passed on; any parameters are not given to the new
            // fragment.
            fragment = (ExchangeModuleFragment) ExchangeModuleFragment.newInstance(sectionName);
            addWebViewModuleFragment(fragment);
            return;
        }

        // An existing fragment gets a JavaScript call that switches pages; section names other
        // than the two tab constants are ignored.
        switch (sectionName) {
            case TAB_CATEGORIES:
                fragment.loadCategoriesPage();
                break;
            case TAB_TRANSACTIONS:
                fragment.loadTransactionsPage();
                break;
        }
    }

}
