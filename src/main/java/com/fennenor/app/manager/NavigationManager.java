/*
 * Carries navigation state between activities as intent and bundle extras: either a section name
 * with string arguments, or a serializable Route. Matching getters read the state back from an
 * Intent or a restored Bundle, and save methods write it into savedInstanceState. The open methods
 * choose between reusing the current activity and starting a new one. Reuse means loading a
 * section in place when the activity is already the target module, or going back down the stack to
 * a running MissionActivity, which is detected through its static sActive flag.
 */
package com.fennenor.app.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.components.deepLinks.model.ModuleDeepLink;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.components.missions.activities.MissionActivity;
import com.fennenor.app.components.missions.activities.MissionsActivity;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.components.missions.model.MissionStepCompleted;
import com.fennenor.app.components.thermometer.activities.ThermometerActivity;
import com.fennenor.app.model.BattleItem;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.modules.home_web.activities.ProfileActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.modules.learn_web.fragments.LearnWebModuleFragment;
import com.fennenor.app.util.Optional;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class NavigationManager {

    public static final String ARG_SECTION_NAME = "pt.questaocuriosa.seimais.BaseModuleActivity.section.NAME";
    private static final String ARG_SECTION_ARGS = "pt.questaocuriosa.seimais.BaseModuleActivity.section.ARGS";
    public static final String ARG_ROUTE = "pt.questaocuriosa.seimais.BaseModuleActivity.section.ROUTE";

    /**
     * Section arguments are stored as a String array and read back by getModuleSectionArgs;
     * passing no arguments stores an empty array.
     */
    public static Intent getIntent(Context context, Class clazz, String nextSection, String... arg) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(ARG_SECTION_NAME, nextSection);
        intent.putExtra(ARG_SECTION_ARGS, arg);
        return intent;
    }

    public static Intent getIntent(Context context, Class clazz, Route route) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(ARG_ROUTE, route);
        return intent;
    }

    public static void saveRoute(Bundle savedInstanceState, Route route) {
        savedInstanceState.putSerializable(ARG_ROUTE, route);
    }

    public static Optional<Route> getModuleRoute(Intent intent) {
        // An absent extra becomes an empty Optional rather than null.
        Route route = intent.hasExtra(ARG_ROUTE) ? (Route) intent.getSerializableExtra(ARG_ROUTE) : null;

        return new Optional<>(route);
    }

    public static Optional<Route> getModuleRoute(Bundle bundle) {
        Route route = bundle.containsKey(ARG_ROUTE) ? (Route) bundle.getSerializable(ARG_ROUTE) : null;

        return new Optional<>(route);
    }

    public static String getModuleSectionName(Intent intent) {
        return intent.getStringExtra(ARG_SECTION_NAME);
    }

    public static String getModuleSectionName(Bundle bundle) {
        return bundle.getString(ARG_SECTION_NAME);
    }

    public static String[] getModuleSectionArgs(Intent intent) {
        return intent.getStringArrayExtra(ARG_SECTION_ARGS);
    }

    public static String[] getModuleSectionArgs(Bundle bundle) {
        return bundle.getStringArray(ARG_SECTION_ARGS);
    }

    public static void saveModuleSectionName(String sectionName, Bundle savedInstanceState) {
        savedInstanceState.putString(ARG_SECTION_NAME, sectionName);
    }

    public static void saveModuleSectionArgs(String[] sectionArgs, Bundle savedInstanceState) {
        savedInstanceState.putStringArray(ARG_SECTION_ARGS, sectionArgs);
    }

    public static void openBattlesList(BaseActivity from, int selectedIndex, String battleId) {
        // A finished-list request that has a battle id goes straight to that battle's results.
        if (selectedIndex == BattleItem.LIST_TYPE_FINISHED && battleId != null) {
            openModule(from, LearnWebActivity.class, LearnWebModuleFragment.OPEN_BATTLE_RESULTS, battleId);
            return;
        }
        // Otherwise the list type is passed as its index in string form, followed by the battle
        // id, which may be null.
        openModule(from, LearnWebActivity.class, LearnWebModuleFragment.OPEN_LIST_TYPE, String.valueOf(selectedIndex), battleId);
    }

    public static void openMission(BaseActivity from, Mission mission) {
        from.startActivity(MissionActivity.getIntent(from, mission));
    }

    public static void openThermometer(BaseActivity from) {
        // Does nothing while a thermometer screen is already active, which keeps a second one from
        // being stacked.
        if (ThermometerActivity.sActive)
            return;

        from.startActivity(ThermometerActivity.getIntent(from));
    }

    public static void openMission(BaseActivity baseActivity, final MissionStepCompleted missionStepCompleted) {
        // A running MissionActivity is brought back by unwinding the stack and shown the completed
        // step, instead of starting a second instance.
        if (MissionActivity.sActive) {
            baseActivity.backStackUntil(MissionActivity.class, new BaseActivity.ActivityVisible() {
                @Override
                public void onShow(BaseActivity activity) {
                    ((MissionActivity) activity).showMissionStepCompleted(missionStepCompleted);
                }
            });
            return;
        }

        baseActivity.startActivity(MissionActivity.getIntent(baseActivity, missionStepCompleted));
    }

    public static void openMission(BaseActivity baseActivity, final String missionToken, final String stepCompletedJson) {
        if (MissionActivity.sActive) {
            // Same reuse rule as the overload above, but the step comes as a mission token and raw
            // JSON.
            baseActivity.backStackUntil(MissionActivity.class, activity -> ((MissionActivity) activity).showMissionStepCompleted(missionToken, stepCompletedJson));
            return;
        }

        baseActivity.startActivity(MissionActivity.getIntent(baseActivity, missionToken, stepCompletedJson));
    }

    public static void restart(BaseActivity activity) {
        // Starts the landing screen first, then sends an implicit broadcast with the restart
        // action and no extras.
        activity.startActivity(LandingActivity.getIntent(activity.getBaseContext()));
        Intent intent = new Intent();
        intent.setAction("com.package.ACTION_RESTART");
        activity.sendBroadcast(intent);
    }

    public static void openHomeModule(BaseActivity activity) {
        openModule(activity, HomeWebActivity.class, HomeWebActivity.TAB_ONE);
    }

    public static void openRedeemVoucher(BaseActivity baseActivity) {
        // Opens the users route with the openredeemvoucher=1 query and the externalRouting anchor,
        // and leaves resolution to ModuleDeepLink.
        Map<String, String> query = new HashMap<>();
        query.put("openredeemvoucher", "1");
        Route route = new Route("users", query);
        route.setAnchor("#externalRouting");
        new ModuleDeepLink(route).openDeepLink(baseActivity);
    }

    /**
     * A single-module app opens the profile as a bottom activity. Inside the home module, it
     * switches to its profile tab in place. Anywhere else, it starts the home module on the profile.
     */
    public static void openMyProfile(BaseActivity activity) {
        if (activity.isSingleModuleApp()) {
            activity.startBottomActivity(ProfileActivity.getIntent(activity));
            return;
        }

        // Switching in place needs both the module interface and the activity already being the
        // home module.
        if (activity instanceof ModuleInteractionListener && activity.is(HomeWebActivity.class)) {
            ModuleInteractionListener moduleActivity = (ModuleInteractionListener) activity;
            moduleActivity.closeDrawer();
            moduleActivity.loadSectionByName(HomeWebActivity.TAB_THREE);
        } else {
            activity.startActivity(HomeWebActivity.getMyProfileIntent(activity));
        }
    }

    public static void openMission(BaseActivity activity, Route route) {
        // A route without a mission token opens the list of missions.
        if (route.getParameters().get("openmissionwithtk") == null) {
            activity.startActivity(MissionsActivity.getIntent(activity));
            return;
        }
        if (MissionActivity.sActive) {
            // The callback is empty, so the route's mission token is not passed to the activity
            // that was brought back.
            activity.backStackUntil(MissionActivity.class, missionActivity -> {
            });
            return;
        }
        activity.startActivity(MissionActivity.getIntent(activity, route));
    }

    public static void openRoute(BaseActivity activity, Class module, Route route) {
        // Any current activity that is neither home nor a mission screen is finished, so the new
        // module replaces it in the back stack.
        if (!activity.isHome() && !(activity instanceof MissionActivity))
            activity.safeFinish();

        activity.startActivity(getIntent(activity, module, route));
    }

    //Opens a module section or activity if current one is not a base module activity
    private static void openModule(BaseActivity from, Class to, String nextSection, String... arg) {
        // Reuse happens only when the current activity implements the module interface and is
        // already the target class; it then closes the drawer and loads the section with its
        // arguments.
        if (from instanceof ModuleInteractionListener && from.is(to)) {
            ModuleInteractionListener moduleActivity = (ModuleInteractionListener) from;
            moduleActivity.closeDrawer();
            moduleActivity.loadSectionByName(nextSection, arg);
        } else {
            from.startActivity(getIntent(from, to, nextSection, arg));
        }
    }
}
