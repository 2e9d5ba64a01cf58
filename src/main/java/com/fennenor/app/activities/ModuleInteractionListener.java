/*
 * Declares the calls a module fragment makes on its host: drawer control, milestone dialogs, route
 * and section navigation, and mission step notices.
 */
package com.fennenor.app.activities;

import android.content.DialogInterface;

import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.model.Milestone;

import java.util.ArrayList;
import java.util.Map;

public interface ModuleInteractionListener {

    /**
     * Shared tag constant visible to every implementer.
     */
    String UPDATE_WEBMODULE_TAG = "UPDATE_WEBMODULE_TAG";

    void toogleDrawer();

    void handleMilestonesAchieved(ArrayList<Milestone> milestonesAchieved, DialogInterface.OnDismissListener onDismissListener);

    void onModuleVisible(BaseFragment fragment);

    void closeDrawer();

    void openRoute(Map<String, String> routeParams);

    void loadSectionByName(String name, String... params);

    void showMissionStepCompleted(String missionToken, String stepCompletedJson);

    void setDrawerLocked(boolean lock);

    void loadRoute(Route route);
}
