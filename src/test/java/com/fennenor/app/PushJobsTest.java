package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.services.NotificationsService;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.stub.BackendStandIn;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push notifications: the topics the app keeps, and each push type handed to the service as
 * Firebase hands it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends StandInTest {
    /**
     * Each call sets up a new service instance and waits 300 ms, since some push handling finishes
     * off the calling thread.
     */
    private static void push(Map<String, String> data) {
        NotificationsService service = Robolectric.setupService(NotificationsService.class);
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        message.setData(data);
        service.onMessageReceived(message.build());
        AppDriver.waitFor(() -> false, 300);
    }

    /**
     * Arguments alternate key and value; an odd count makes pairs[i + 1] run past the array and
     * throw.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) SeiMaisApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The notification posted last. */
    private static Notification last() {
        // Picks the notification with the greatest when; because of >=, a tie goes to the one
        // later in the list, and no notifications gives null.
        Notification last = null;
        for (Notification notification : notifications()) {
            last = last == null || notification.when >= last.when ? notification : last;
        }
        return last;
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Intent opens(Notification notification) {
        // Every notification a test opens through this helper must carry an immutable
        // PendingIntent, or the test fails here.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static void drain(Activity from) {
        // Pulls started intents off the queue until none is left, so earlier navigation cannot be
        // mistaken for the push's result.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // screens started before
        }
    }

    @Test
    public void loginSubscribesTheUsersAndContainersTopicsAndLogoutClearsTheUsers() throws Exception {
        server.findUser("acme-token", "ana@acme.test").topics.add("North Team");
        try {
            Activity home = AppDriver.logIn("ana@acme.test", "secret1");
            List<String> topics = SeiMaisApplication.getInstance().getAppPreferences().getSubscribedChannels();
            assertTrue(topics.toString(), topics.contains("1-7-2-sales"));
            assertTrue(topics.toString(), topics.contains("1-7-2-North-Team"));
            assertTrue(topics.toString(), topics.contains("1-7-2-acme-token"));
            // Every stored topic must match this character set, which the space in "North Team"
            // would break.
            for (String topic : topics) {
                assertTrue(topic, topic.matches("[a-zA-Z0-9-_.~%]+"));
            }

            ((com.fennenor.app.activities.BaseActivity) home).logout();
            // The clear runs on io and empties the list before it subscribes the container again.
            AppDriver.waitFor(() -> {
                List<String> now = SeiMaisApplication.getInstance().getAppPreferences().getSubscribedChannels();
                return !now.contains("1-7-2-sales") && now.contains("1-7-2-acme-token");
            }, 5000);
            topics = SeiMaisApplication.getInstance().getAppPreferences().getSubscribedChannels();
            assertFalse(topics.toString(), topics.contains("1-7-2-sales"));
            assertTrue(topics.toString(), topics.contains("1-7-2-acme-token"));
        } finally {
            server.findUser("acme-token", "ana@acme.test").topics.remove("North Team");
        }
    }

    @Test
    public void aNotificationOnlyMessageShowsItsBodyAndOpensTheStart() throws Exception {
        AppDriver.logIn("ana@acme.test", "secret1");
        NotificationsService service = Robolectric.setupService(NotificationsService.class);
        // A notification-only message is built from the raw Firebase bundle keys; it is shown with
        // its body and opens LandingActivity.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Your weekly summary is ready");
        service.onMessageReceived(new RemoteMessage(bundle));
        assertEquals("Your weekly summary is ready", text(last()));
        assertEquals(LandingActivity.class.getName(), opens(last()).getComponent().getClassName());
    }

    @Test
    public void eachDataTypeDoesWhatItsBranchSays() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        drain(home);

        // Type 4000 with a loc-key JSON alert is localised, "conquered_badge_at" with "Monday"
        // giving "Conquered on Monday"; a plain alert is shown as it is.
        push(data("type", "4000", "alert", "{\"loc-key\":\"conquered_badge_at\",\"loc-args\":[\"Monday\"]}"));
        assertEquals("Conquered on Monday", text(last()));
        push(data("type", "4000", "alert", "Plain words"));
        assertEquals("Plain words", text(last()));
        assertEquals(LandingActivity.class.getName(), opens(last()).getComponent().getClassName());

        // A push whose type sits inside a nested "data" JSON is read as well; type 2000 with
        // goal_id 77 opens the goals detail section with "77" as its first argument.
        push(data("data", "{\"type\":\"2000\",\"goal_id\":\"77\"}"));
        Intent goal = opens(last());
        assertEquals(GoalsActivity.class.getName(), goal.getComponent().getClassName());
        assertEquals("GOALS_GOAL_DETAILS_PAGE", NavigationManager.getModuleSectionName(goal));
        assertEquals("77", NavigationManager.getModuleSectionArgs(goal)[0]);

        // Neither type 3000 push posts a notification, whether or not it carries the stored assets
        // version, and the pair leads to LandingActivity being started.
        int shown = notifications().size();
        String version = SeiMaisApplication.getInstance().getAssetsPreferences().getAssetsVersion();
        push(data("type", "3000", "assetsVersion", version));
        push(data("type", "3000"));
        assertEquals(shown, notifications().size());
        assertEquals(LandingActivity.class.getName(), AppDriver.nextStarted(home, 3000).getComponent().getClassName());
    }

    @Test
    public void loginRequiredResetsTheSessionAndGroupsUpdatedRestarts() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        drain(home);
        // Type 6000 starts LandingActivity from the logged-in screen.
        push(data("type", "6000"));
        assertEquals(LandingActivity.class.getName(), AppDriver.nextStarted(home, 3000).getComponent().getClassName());

        Activity home2 = AppDriver.launch(com.fennenor.app.modules.home_web.activities.HomeWebActivity.class,
                NavigationManager.getIntent(home, com.fennenor.app.modules.home_web.activities.HomeWebActivity.class, "tabone"));
        drain(home2);
        // Type 5000 clears the auth token as well as starting LandingActivity; a fresh screen and
        // drain keep the two pushes' starts apart.
        push(data("type", "5000"));
        assertFalse(SeiMaisApplication.getInstance().getAppPreferences().hasAuthToken());
        assertEquals(LandingActivity.class.getName(), AppDriver.nextStarted(home2, 3000).getComponent().getClassName());
    }

    @Test
    public void aNotificationsPushRefreshesTheOpenModule() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        // Waits for the home page to load so the refresh call is the last URL it loaded.
        AppDriver.waitFor(() -> false, 500);
        push(data("type", "1000"));
        assertEquals("javascript:hasNotificationsUpdate()",
                shadowOf((android.webkit.WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aBattlePushAsksTheBattleAndOpensLearnsBattleList() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        BackendStandIn.User olga = server.findUser("omni-token", "olga@omni.test");
        BackendStandIn.User rival = server.addUser("omni-token", "rival@omni.test", "x", "Rita Rival");
        server.battles.put("battle-1", new BackendStandIn.User[]{rival, olga});

        // With ReceiveBattleNotifications off, a battle push posts nothing.
        int shown = notifications().size();
        push(data("type", "0", "battle", "battle-1", "alert", "Rita challenged you"));
        assertEquals(shown, notifications().size());

        SeiMaisApplication.getInstance().getAppPreferences().getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications, true);
        push(data("type", "0", "battle", "battle-1", "alert", "Rita challenged you"));
        assertTrue(AppDriver.waitFor(() -> notifications().size() > shown, 5000));
        assertEquals("Rita challenged you", text(last()));
        Intent battle = opens(last());
        assertEquals(LearnWebActivity.class.getName(), battle.getComponent().getClassName());
        assertEquals("OPEN_LIST_TYPE", NavigationManager.getModuleSectionName(battle));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("battle/status?battle_token=battle-1")));
    }
}
