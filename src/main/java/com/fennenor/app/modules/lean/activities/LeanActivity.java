/*
 * Hosts the lean web-view module, keeping the active lean app and a back-navigation flag across
 * state saves. Deep links and section requests go to a single LeanModuleFragment: the first
 * request creates it with the section as its start point, and later ones reuse it and switch tabs
 * through JavaScript rather than reloading.
 */
package com.fennenor.app.modules.lean.activities;

import android.os.Bundle;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.lean.fragments.LeanModuleFragment;

public class LeanActivity extends BaseWebviewModuleActivity {
    public static final String TAB_HOME = "tabone";
    public static final String TAB_PLAY = "tabtwo";
    public static final String TAB_LOGS = "tabthree";
    public static final String TAB_RANKING = "tabfour";
    /**
     * Updated by the fragment when the page sends a "leanapp" extra parameter.
     */
    private String mLeanApp = "default";
    private boolean mShowNavBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("leanapp", mLeanApp);
        state.putBoolean("showNavBack", mShowNavBack);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state == null)
            return;

        // The defaults match the field initialisers, so a bundle without these keys restores the
        // starting values.
        mLeanApp = state.getString("leanapp", "default");
        mShowNavBack = state.getBoolean("showNavBack", false);
    }

    public void setLeanApp(String app) {
        mLeanApp = app;
    }

    @Override
    public boolean isRootView() {
        return isSingleModuleApp();
    }

    @Override
    public void loadRoute(Route route) {
        // Reuses the attached module fragment so the route loads into the current web view; a new
        // fragment is made only when none exists.
        LeanModuleFragment fg = (LeanModuleFragment) getWebviewModule();
        fg = fg == null ? new LeanModuleFragment() : fg;

        addWebViewModuleFragment(route, fg);
    }

    @Override
    public void loadSectionByName(String section, String... parameters) {
        updateSectionData(section,parameters);
        LeanModuleFragment fg = (LeanModuleFragment) getWebviewModule();

        if (fg == null) {
            fg = (LeanModuleFragment) LeanModuleFragment.newInstance(section, parameters);
            addWebViewModuleFragment(fg);
        } else {
            // Sections other than the four tab constants only update the section data and leave
            // the current tab showing.
            if (section.equals(TAB_HOME)) {
                fg.loadTabHome();
            } else if (section.equals(TAB_PLAY)) {
                fg.loadTabPlay();
            } else if (section.equals(TAB_LOGS)) {
                fg.loadTabActivityLogs();
            } else if (section.equals(TAB_RANKING)) {
                fg.loadTabRanking();
            }
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.lean);
    }

    @Override
    public String getModuleName() {
        return "LeanModule";
    }
}
