/*
 * Base screen for modules whose content is loaded by section name and arguments rather than a web
 * view route. It chooses the single-module or regular layout and takes the section from saved
 * state on recreation, from a new intent, or else from the launch intent. It hands that section to
 * loadSectionByName each time the screen starts. super.onCreate runs the module-switch logic of
 * SingleModuleInstanceActivity first.
 */
package com.fennenor.app.modules.base.activities;

import android.content.Intent;
import android.os.Bundle;

import com.fennenor.app.R;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.manager.NavigationManager;

public abstract class BaseModuleActivity extends SingleModuleInstanceActivity implements ModuleInteractionListener {

    /**
     * Section name and arguments for the shown section; they are written to the saved state so a
     * recreated screen reopens the same section.
     */
    protected String mModuleSectionName;
    protected String[] mModuleSectionArgs;

    public abstract String getModuleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (isSingleModuleApp()) {
            setContentView(R.layout.activity_single_module_layout);
        }
        else {
            setContentView(R.layout.v2_activity_layout);
        }

        if (savedInstanceState != null) {
            mModuleSectionName = NavigationManager.getModuleSectionName(savedInstanceState);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(savedInstanceState);
        }
    }

    /**
     * Requests to show a transparent loader are dropped. Only hides and opaque shows reach the
     * parent, and nothing is forwarded once the screen is finishing: setLoading(true, true) does
     * nothing, while setLoading(false, true) hides.
     */
    @Override
    public void setLoading(boolean isLoading, boolean transparent) {
        if (isFinishing()) {
            return;
        }

        if (!isLoading) {
            super.setLoading(isLoading, transparent);
            return;
        }

        if (transparent) {
            return;
        }

        super.setLoading(isLoading, transparent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent replaces the current section and loads it right away.
            mModuleSectionName = NavigationManager.getModuleSectionName(intent);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(intent);
            loadSectionByName(mModuleSectionName, mModuleSectionArgs);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NavigationManager.saveModuleSectionName(mModuleSectionName, outState);
        NavigationManager.saveModuleSectionArgs(mModuleSectionArgs, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null name means neither saved state nor a new intent set a section, so the launch
        // intent decides; the section is loaded on every start, including returns from the
        // background.
        if (mModuleSectionName == null) {
            Intent intent = getIntent();
            mModuleSectionName = NavigationManager.getModuleSectionName(intent);
            mModuleSectionArgs = NavigationManager.getModuleSectionArgs(intent);
        }
        loadSectionByName(mModuleSectionName, mModuleSectionArgs);
    }

    @Override
    public void onModuleVisible(BaseFragment fragment) {

    }

    @Override
    protected boolean isRootView() {
        return true;
    }
}
