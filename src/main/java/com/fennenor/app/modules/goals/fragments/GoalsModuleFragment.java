/*
 * Goals web fragment that maps a section or deep-link route to a page anchor and query parameters,
 * and mirrors the sidebar's unread notification count into the page. The count listener is
 * registered under a fixed key in onViewCreated and removed under the same key in onDestroyView,
 * so each view lifetime holds one registration. Page sections carry ids in mParameters, which
 * getParameters turns into named query values.
 */
package com.fennenor.app.modules.goals.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.storage.FeaturesPreferences;

import java.util.HashMap;

public class GoalsModuleFragment extends WebViewModuleFragment {

    /**
     * Shared by the register and unregister calls; both must use the same key for the removal to
     * match.
     */
    private static final String GOALS_NOTIFICATIONS_REFRESH_LISTENER_KEY = "GOALS_NOTIFICATIONS_REFRESH_LISTENER_KEY";

    public static final String MODULE_NAME = "goals";
    /**
     * Page section names, also used by GoalsActivity to decide when to close the drawer.
     */
    public static final String GOALS_GOAL_DETAILS_PAGE = "GOALS_GOAL_DETAILS_PAGE";
    public static final String GOALS_CHALLENGE_DETAILS_PAGE = "GOALS_CHALLENGE_DETAILS_PAGE";
    public static final String GOALS_GOALS_LIST_PAGE = "GOALS_GOALS_LIST_PAGE";
    public static final String GOALS_OTHER_GOAL_DETAILS_PAGE = "GOALS_OTHER_GOAL_DETAILS_PAGE";

    public static Fragment newInstance(String sectionName, String... parameters) {
        return newInstance(new GoalsModuleFragment(), sectionName, parameters);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public boolean isRootView() {
        return getBaseActivity().isSingleModuleApp();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SeiMaisApplication.getInstance().getSidebarManager().registerNotificationsRefreshListenerEvent(GOALS_NOTIFICATIONS_REFRESH_LISTENER_KEY, new SidebarManager.NotificationsRefreshListener() {
            @Override
            public void unreadCount(int count) {
                // Updates are skipped while the fragment is not attached to an activity.
                if (!isAdded()) {
                    return;
                }

                // Zero hides the menu dot; any other count is written into the call, e.g. 3
                // becomes showSideMenuDot(3).
                if (count == 0) {
                    webView.loadUrl("javascript:hideSideMenuDot()");
                } else {
                    webView.loadUrl("javascript:showSideMenuDot(" + count + ")");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SeiMaisApplication.getInstance().getSidebarManager().unregisterNotificationsRefreshListenerEvent(GOALS_NOTIFICATIONS_REFRESH_LISTENER_KEY);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.goals);
    }

    @Override
    public String getAnchor() {
        if (!mRoute.isEmpty()) {

            if (mRoute.get().getAnchor().isEmpty()) {
                return super.getAnchor();
            } else {
                return mRoute.get().getAnchor().get();
            }

        } else {
            // Without a route each page section has its own anchor, and TAB_OTHERS opens
            // #searchUserPage; remaining sections use the base anchor.
            if (mSection.equals(GoalsActivity.TAB_OTHERS)) {
                return "#searchUserPage";
            } else if (mSection.equals(GOALS_GOAL_DETAILS_PAGE)) {
                return "#goalDetailsPage";
            } else if (mSection.equals(GOALS_CHALLENGE_DETAILS_PAGE)) {
                return "#challengeDetailsPage";
            } else if (mSection.equals(GOALS_GOALS_LIST_PAGE)) {
                return "#goalsListPage";
            } else if (mSection.equals(GOALS_OTHER_GOAL_DETAILS_PAGE)) {
                return "#investOnGoalPage";
            } else {
                return super.getAnchor();
            }
        }
    }

    @Override
    public HashMap<String, String> getParameters() {

        HashMap<String, String> parameters = new HashMap<>();

        // Added only when the Evaluation feature is on; otherwise the key is absent rather than
        // set to 0.
        if (mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Evaluation)) {
            parameters.put("evaluationAvailable", "1");
        }

        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        } else {

            // With no section parameters the map holds at most evaluationAvailable.
            if (mParameters.length == 0) {
                return parameters;
            }

            if (mSection.equals(GOALS_GOAL_DETAILS_PAGE)) {
                parameters.put("goal_id", mParameters[0]);
            } else if (mSection.equals(GOALS_CHALLENGE_DETAILS_PAGE)) {
                parameters.put("challenge_id", mParameters[0]);

                // The public token is added only when exactly two parameters are given and the
                // second is not null.
                if (mParameters.length == 2 && mParameters[1] != null) {
                    parameters.put("other_public_token", mParameters[1]);
                }
            } else if (mSection.equals(GOALS_OTHER_GOAL_DETAILS_PAGE)) {
                parameters.put("other_goal_id", mParameters[0]);
                // Index 1 is read without a length check, so this section needs both the goal id
                // and the public token.
                parameters.put("other_public_token", mParameters[1]);
            } else {
                // Any other section that has parameters gets null rather than a map, e.g.
                // GOALS_GOALS_LIST_PAGE with one parameter, which also drops evaluationAvailable.
                parameters = null;
            }

        }

        return parameters;
    }

}
