/*
 * Base for module screens: once the view exists, it sets the action bar title to the value the
 * subclass's getActionBarTitle returns.
 */
package com.fennenor.app.modules.base.fragments;

import android.os.Bundle;
import android.view.View;

import com.fennenor.app.fragments.BaseFragment;

public abstract class BaseModuleFragment extends BaseFragment  {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(getActionBarTitle());
    }
    public abstract String getActionBarTitle();
}
