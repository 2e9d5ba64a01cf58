package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fennenor.app.components.missions.activities.MissionActivity;
import com.fennenor.app.components.missions.activities.MissionsActivity;
import com.fennenor.app.components.thermometer.activities.ThermometerActivity;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.stub.BackendStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Missions and the thermometer, from a logged-in app against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MissionsAndThermometerJobsTest extends StandInTest {
    /**
     * LOADED is static, so without clearing it, pages from an earlier test would count as this
     * test's.
     */
    @Before
    public void forgetPages() {
        RecordingWebView.LOADED.clear();
    }

    /** The screens of that class started next; the others are skipped. */
    private static Activity startedOf(Activity from, Class<? extends Activity> clazz) {
        // Each read waits up to 5 s, and intents for other classes are dropped. The loop ends on a
        // match or when nothing more is started, and the assertion turns the second case into a
        // failure naming the class.
        Intent next;
        do {
            next = AppDriver.nextStarted(from, 5000);
        } while (next != null && !clazz.getName().equals(next.getComponent().getClassName()));
        assertNotNull(clazz.getSimpleName() + " was not started", next);
        return AppDriver.launch(clazz, next);
    }

    private static Activity home() throws Exception {
        // After login, the loop pops every activity the start requested, so the next intent read
        // for home is one the test caused.
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the start opened
        }
        return home;
    }

    private static String lastPage() {
        String page = null;
        for (String url : RecordingWebView.LOADED) {
            page = url.startsWith("file://") ? url : page;
        }
        return page;
    }

    private static void pageFinished(Activity screen) {
        // Calls the screen's own WebViewClient.onPageFinished with the last local page, as if
        // loading had ended, then waits 200 ms for what that triggers.
        WebView webView = screen.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastPage());
        AppDriver.waitFor(() -> false, 200);
    }

    @Test
    public void theMissionsRouteListsTheMissionsAndATapOpensOne() throws Exception {
        Activity home = home();
        AppDriver.page(home, "seimaiscall:?routing=missions");
        Activity list = startedOf(home, MissionsActivity.class);
        ListView missions = list.findViewById(android.R.id.list);
        // The list must come to 2 rows, one of them showing Safety first.
        assertTrue(AppDriver.waitFor(() -> missions.getAdapter().getCount() == 2, 5000));
        assertTrue(AppDriver.texts(list).contains("Safety first"));

        // The count of missions/list requests before the refresh tap. A larger count afterwards
        // proves the tap asked the server again, and the list must still hold 2 rows.
        int asked = countMissionRequests();
        list.findViewById(R.id.ib_refresh_button).performClick();
        assertTrue(AppDriver.waitFor(() -> countMissionRequests() > asked, 5000));
        assertTrue(AppDriver.waitFor(() -> missions.getAdapter().getCount() == 2, 5000));

        // Tapping row 1 opens MissionActivity, whose page is the missions package index with
        // mission_token=mission-safety in its query.
        missions.performItemClick(missions.getAdapter().getView(1, null, missions), 1, 1);
        Activity mission = startedOf(list, MissionActivity.class);
        AppDriver.waitFor(() -> lastPage() != null, 3000);
        assertTrue(lastPage(), lastPage().contains("/packages/missions/index.html?") && lastPage().contains("mission_token=mission-safety"));

        // A quiz route without its kind is not found.
        AppDriver.page(mission, "seimaiscall:?routing=" + Uri.encode("learn/quiz/7"));
        // The not-found case shows up as the server_error string in the dialog that
        // AppDriver.dialogText reads.
        assertTrue(AppDriver.waitFor(() -> mission.getString(R.string.server_error).equals(AppDriver.dialogText()), 3000));
    }

    private static int countMissionRequests() {
        int count = 0;
        // Counts under the list's own lock, so reading does not overlap with a request being
        // recorded.
        synchronized (server.requests) {
            for (String request : server.requests) {
                count += request.contains("missions/list") ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void anEmptyListSaysSoAndAContainerWithoutCoursesClosesIt() throws Exception {
        // The container's missions are copied and then emptied. The finally block puts them back
        // even if an assertion fails, so later tests see them again.
        BackendStandIn.Container omni = server.containers.get("omni-token");
        java.util.List<String[]> missions = new java.util.ArrayList<>(omni.missions);
        omni.missions.clear();
        try {
            Activity home = home();
            AppDriver.page(home, "seimaiscall:?routing=missions");
            Activity list = startedOf(home, MissionsActivity.class);
            assertTrue(AppDriver.waitFor(() -> list.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE, 5000));
            assertTrue(AppDriver.texts(list).contains("Nothing here yet"));
        } finally {
            omni.missions.addAll(missions);
        }
        // With the Courses feature turned off, MissionsActivity is finishing as soon as it is
        // launched.
        SeiMaisApplication.getInstance().getAppPreferences().getFeatures()
                .setFeature(com.fennenor.app.storage.FeaturesPreferences.Feature.Courses, false);
        Activity closed = AppDriver.launch(MissionsActivity.class, MissionsActivity.getIntent(SeiMaisApplication.getInstance()));
        assertTrue(closed.isFinishing());
    }

    @Test
    public void aCompletedStepFromThePageOpensTheMissionWithItsPopup() throws Exception {
        Activity home = home();
        // A completed step names its mission through trigger.mission_token, and the link carries
        // the step URL-encoded.
        String step = "{\"trigger\":{\"mission_token\":\"mission-onboarding\"},\"step\":\"Read the guide\"}";
        AppDriver.page(home, "seimaiscall:?showmissionmilestone=" + Uri.encode(step));
        Activity mission = startedOf(home, MissionActivity.class);
        assertTrue(lastPage().contains("mission_token=mission-onboarding"));
        pageFinished(mission);
        // After the page finishes, the step is handed to the page as a
        // javascript:showMissionStepCompleted(...) load. Cutting that prefix and the call's last
        // two characters leaves the JSON argument.
        String call = shadowOf((WebView) mission.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:showMissionStepCompleted("));
        JsonObject shown = JsonParser.parseString(call.substring("javascript:showMissionStepCompleted(".length(), call.length() - 2)).getAsJsonObject();
        assertEquals("mission-onboarding", shown.getAsJsonObject("trigger").get("mission_token").getAsString());
        // Once the step has been handed to the page, none is held back for later.
        assertFalse(((MissionActivity) mission).hasMissionStepCompleted());

        // A step of another mission on the open screen loads that mission and shows it there.
        ((MissionActivity) mission).showMissionStepCompleted("mission-safety", "{\"trigger\":{\"mission_token\":\"mission-safety\"}}");
        assertTrue(lastPage().contains("mission_token=mission-safety"));
        pageFinished(mission);
        assertTrue(shadowOf((WebView) mission.findViewById(R.id.webview)).getLastLoadedUrl().contains("mission-safety"));
    }

    @Test
    public void theMilestonesInAnAnswerShowInTurnAndOpenTheMissionAfterTheLast() throws Exception {
        Activity home = home();
        // Two milestones are queued for the user: a plain one, then one with badge data and a
        // mission_milestones trigger for mission-safety. ShadowDialog.reset forgets earlier
        // dialogs, so only these count.
        server.findUser("omni-token", "olga@omni.test").milestones.add(JsonParser.parseString("{\"name\":\"Profile complete\"}").getAsJsonObject());
        JsonObject milestone = JsonParser.parseString("{\"name\":\"Step done\",\"badge_data\":{\"name\":\"Starter\",\"coins\":0,\"points\":0,\"won\":0},"
                + "\"mission_milestones\":{\"trigger\":{\"mission_token\":\"mission-safety\"}}}").getAsJsonObject();
        server.findUser("omni-token", "olga@omni.test").milestones.add(milestone);
        ShadowDialog.reset();
        AppDriver.page(home, "seimaiscall:?routing=missions");
        Activity list = startedOf(home, MissionsActivity.class);
        // The first dialog shown is dismissed, and a different dialog must then appear. Only after
        // that one is dismissed is MissionActivity started for mission-safety.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        android.app.Dialog plain = ShadowDialog.getLatestDialog();
        plain.dismiss();
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != plain && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().dismiss();
        Activity mission = startedOf(list, MissionActivity.class);
        assertTrue(lastPage().contains("mission_token=mission-safety"));
    }

    @Test
    public void theThermometerOpensOnceKeepsBackAndLeavesByThePage() throws Exception {
        Activity home = home();
        AppDriver.page(home, "seimaiscall:?routing=thermometer");
        Activity thermometer = startedOf(home, ThermometerActivity.class);
        // The route must start the thermometer only once: nothing else follows from home within
        // 300 ms.
        assertNull(AppDriver.nextStarted(home, 300));
        AppDriver.waitFor(() -> lastPage() != null, 3000);
        // The page is the thermometer package index with container_token=omni-token in its query.
        assertTrue(lastPage(), lastPage().contains("/packages/thermometer/index.html?") && lastPage().contains("container_token=omni-token"));

        // Back does not close the thermometer. It leaves by a page route, which starts
        // GoalsActivity and finishes the thermometer, or by the goback action.
        thermometer.onBackPressed();
        assertFalse(thermometer.isFinishing());
        AppDriver.page(thermometer, "seimaiscall:?routing=goals");
        startedOf(thermometer, GoalsActivity.class);
        assertTrue(thermometer.isFinishing());

        // A fresh launch with the activity's own intent. The 200 ms wait lets it settle before
        // goback is sent.
        Activity again = AppDriver.launch(ThermometerActivity.class, ThermometerActivity.getIntent(home));
        AppDriver.waitFor(() -> false, 200);
        AppDriver.page(again, "seimaiscall:?action=goback");
        assertTrue(again.isFinishing());
    }
}
