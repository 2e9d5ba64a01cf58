/*
 * Hosts the learn web-view module and a fullscreen YouTube player. Route and section requests go
 * to one LearnWebModuleFragment, created on first use and then reused with JavaScript tab
 * switches. showFullscreenYtPlayer starts YtPlayerActivity, and its result comes back through
 * onActivityResult to update the player inside the page.
 */
package com.fennenor.app.modules.learn_web.activities;

import android.content.Intent;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.components.ytPlayer.activities.YtPlayerActivity;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.learn_web.fragments.LearnWebModuleFragment;

public class LearnWebActivity extends BaseWebviewModuleActivity {

    /**
     * Request code that links YtPlayerActivity's result to the check in onActivityResult.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;

    public static final String SECTION_FEED = "tabone";
    public static final String SECTION_ME = "tabtwo";
    public static final String SECTION_CATALOGUE = "tabthree";
    public static final String SECTION_ACHIEVEMENTS = "tabfour";

    @Override
    public void loadRoute(Route route) {
        LearnWebModuleFragment fg = (LearnWebModuleFragment) getWebviewModule();
        fg = fg == null ? new LearnWebModuleFragment() : fg;

        addWebViewModuleFragment(route, fg);
    }

    public void showFullscreenYtPlayer(String videoId, int startSecond) {
        Intent intent = YtPlayerActivity.getIntent(this, videoId, startSecond);
        startActivityForResult(intent, SECOND_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            // A cancelled or failed player result is ignored, and the page is not updated.
            if (resultCode == RESULT_OK) {
                // Missing extras fall back to status 2 and to zero for time and duration, and
                // error may be null. The values go to the fragment unchanged.
                int status = data.getIntExtra("status", 2);
                int time = data.getIntExtra("time", 0);
                int duration = data.getIntExtra("duration", 0);
                String error = data.getStringExtra("error");
                LearnWebModuleFragment fg = (LearnWebModuleFragment) getWebviewModule();
                fg.updateYtPlayer(status, time, duration, error);
            }
        }
    }

    @Override
    public void loadSectionByName(String section, String... parameters) {
        updateSectionData(section,parameters);
        LearnWebModuleFragment fg = (LearnWebModuleFragment) getWebviewModule();

        if (fg == null) {
            fg = (LearnWebModuleFragment) LearnWebModuleFragment.newInstance(section, parameters);
            addWebViewModuleFragment(fg);
        } else {
            // Sections other than the four constants only update the section data. The constants
            // have the same string values as LeanActivity's tab constants.
            if (section.equals(SECTION_FEED)) {
                fg.loadTabFeed();
            } else if (section.equals(SECTION_ME)) {
                fg.loadTabMe();
            } else if (section.equals(SECTION_ACHIEVEMENTS)) {
                fg.loadTabAchievements();
            } else if (section.equals(SECTION_CATALOGUE)) {
                fg.loadTabCatalogue();
            }
        }
    }

    /**
     * Analytics reports the module name, "LearnModule", as the screen name.
     */
    @Override
    public String getAnalyticsScreenName() {
        return getModuleName();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.learn);
    }

    @Override
    public String getModuleName() {
        return "LearnModule";
    }
}
