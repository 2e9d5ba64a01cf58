/*
 * Hosts a single MissionFragment and acts as its listener. The intent factories put a mission
 * token in the extras, taken from a deep link route parameter, a Mission, or a Trigger, and can
 * add a Gson-serialized MissionStepCompleted. onCreate copies those extras into fields, and the
 * fragment reads them back through getMissionToken and getMissionStepCompleted.
 * showMissionStepCompleted lets a running instance overwrite both fields and ask the fragment for
 * its popup. openRoute resolves a route string through the application's DeepLinkFactory, then
 * either opens the result or shows the factory's error popup.
 */
package com.fennenor.app.components.missions.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;
import com.fennenor.app.components.deepLinks.factories.DeepLinkFactory;
import com.fennenor.app.components.deepLinks.model.DeepLink;
import com.fennenor.app.components.deepLinks.model.DeepLinkObservable;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.components.missions.fragments.MissionFragment;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.components.missions.model.MissionStepCompleted;
import com.fennenor.app.components.missions.model.Trigger;
import com.google.gson.Gson;

public class MissionActivity extends BaseActivity implements MissionFragment.OnFragmentInteractionListener {

    /**
     * Set true at the end of onCreate and false in onDestroy; because it is static, all instances
     * share it, and the first instance destroyed clears it even if another is still alive.
     */
    public static boolean sActive = false;

    private static final String ARG_MISSION_TOKEN = "ARG_MISSION_TOKEN";
    private static final String ARG_MISSION_STEP_COMPLETED = "ARG_MISSION_STEP_COMPLETED";

    private String mMissionToken;
    /**
     * Step payload waiting for the fragment; null means nothing is pending, and
     * getMissionStepCompleted consumes it once.
     */
    private String mMissionStepCompletedJson;

    private MissionFragment mMissionFragment;

    public MissionActivity() {
    }

    /**
     * Uses the route's "openmissionwithtk" parameter as the token; if the parameters lack that
     * key, the extra is stored as null.
     */
    public static Intent getIntent(Context context, Route deepLinkRoute) {
        Intent intent = new Intent(context, MissionActivity.class);
        intent.putExtra(ARG_MISSION_TOKEN, deepLinkRoute.getParameters().get("openmissionwithtk"));
        return intent;
    }

    public static Intent getIntent(Context context, Mission mission) {
        Intent intent = new Intent(context, MissionActivity.class);
        intent.putExtra(ARG_MISSION_TOKEN, mission.getId());
        return intent;
    }

    public static Intent getIntent(Context context, Trigger trigger) {
        Intent intent = new Intent(context, MissionActivity.class);
        intent.putExtra(ARG_MISSION_TOKEN, trigger.getMissionId());
        return intent;
    }

    /**
     * Takes the token from the note's trigger mission id, then adds the whole note as JSON under
     * the step extra.
     */
    public static Intent getIntent(Context context, MissionStepCompleted note) {
        Intent intent = getIntent(context, note.getTrigger());
        intent.putExtra(ARG_MISSION_STEP_COMPLETED, new Gson().toJson(note));
        return intent;
    }

    public static Intent getIntent(Context context, String missionToken, String json) {
        Intent intent = new Intent(context, MissionActivity.class);
        intent.putExtra(ARG_MISSION_TOKEN, missionToken);
        intent.putExtra(ARG_MISSION_STEP_COMPLETED, json);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_child_layout_lightweight);

        // Portrait is requested on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Assumes the launching intent has extras, which each getIntent factory above provides by
        // always putting the token extra.
        mMissionToken = getIntent().getExtras().getString(ARG_MISSION_TOKEN);
        mMissionStepCompletedJson = getIntent().getExtras().getString(ARG_MISSION_STEP_COMPLETED);
        mMissionFragment = MissionFragment.newInstance();

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        // replace removes any fragment already in R.id.container before adding this one under the
        // tag "MissionFragment".
        ft.replace(R.id.container, mMissionFragment, "MissionFragment");
        ft.commit();

        sActive = true;
    }

    public void showMissionStepCompleted(MissionStepCompleted note) {
        showMissionStepCompleted(note.getTrigger().getMissionId(), new Gson().toJson(note));
    }

    /**
     * The fields are overwritten before showPopup, so that the fragment's calls to the getters
     * return the new token and payload.
     */
    public void showMissionStepCompleted(String missionToken, String json) {
        mMissionToken = missionToken;
        mMissionStepCompletedJson = json;
        mMissionFragment.setAutoload(false);
        mMissionFragment.showPopup();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        sActive = false;
    }

    @Override
    public String getMissionToken() {
        return mMissionToken;
    }

    /**
     * Read-once: returns the payload and clears it, so a second call returns null and
     * hasMissionStepCompleted turns false.
     */
    @Override
    public String getMissionStepCompleted() {
        String json = mMissionStepCompletedJson;
        mMissionStepCompletedJson = null;
        return json;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void openRoute(String route) {
        // The loading state stays on until one of the two callbacks below switches it off.
        setLoading(true);

        DeepLinkFactory factory = SeiMaisApplication.getInstance().getDeepLinkFactory();
        factory.getDeepLink(new DeepLinkObservable<DeepLink>(this, route) {
            @Override
            public void onSuccess(DeepLink deepLink) {
                setLoading(false);
                deepLink.openDeepLink(MissionActivity.this);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("Error", "Can't load", throwable);
                setLoading(false);

                // Only a DeepLinkException is handed to the error popup; any other throwable is
                // passed as null.
                if (throwable instanceof DeepLinkException) {
                    factory.showErrorPopup(MissionActivity.this, (DeepLinkException) throwable);
                } else {
                    factory.showErrorPopup(MissionActivity.this, null);
                }
            }
        });
    }

    @Override
    public boolean hasMissionStepCompleted() {
        return mMissionStepCompletedJson != null;
    }


    @Override
    public String getAnalyticsScreenName() {
        return "Mission View";
    }
}
