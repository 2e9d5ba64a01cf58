package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennenor.app.activities.ExtraRegisterActivity;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.activities.LoginActivity;
import com.fennenor.app.activities.WebsiteActivity;
import com.fennenor.app.activities.v2.SettingsActivity;
import com.fennenor.app.events.ContainerDisabledEvent;
import com.fennenor.app.events.ExtraRegisterRequiedEvent;
import com.fennenor.app.events.RequireAssetsUpdate;
import com.fennenor.app.events.RestartRequiredEvent;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, logout, the website screen and the app-wide reactions, from a logged-in app against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndReactionsJobsTest extends StandInTest {
    /**
     * Other screens may be started before SettingsActivity, so intents are skipped until its class
     * comes up; running out of intents within the timeout leaves null and fails the assert.
     */
    private static Activity settings(Activity home) {
        home.findViewById(R.id.settings_button).performClick();
        Intent intent = AppDriver.nextStarted(home, 5000);
        while (intent != null && !SettingsActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = AppDriver.nextStarted(home, 5000);
        }
        assertNotNull(intent);
        Activity settings = AppDriver.launch(SettingsActivity.class, intent);
        // The logout row showing means the settings layout is built and the other rows can be
        // clicked.
        AppDriver.waitFor(() -> settings.findViewById(R.id.ll_logout) != null, 5000);
        return settings;
    }

    @Test
    public void settingsSwitchMusicSoundsBattlesAndLanguage() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        Activity settings = settings(home);
        AppPreferences preferences = SeiMaisApplication.getInstance().getAppPreferences();

        // Each toggle is checked against the value it had before the click, so the test passes
        // from either starting state.
        boolean musicMuted = preferences.isBackgroundMusicMuted();
        settings.findViewById(R.id.ll_background_music).performClick();
        assertTrue(AppDriver.waitFor(() -> preferences.isBackgroundMusicMuted() != musicMuted, 3000));
        boolean soundsMuted = preferences.isSoundFXMuted();
        settings.findViewById(R.id.ll_sound_effects).performClick();
        assertTrue(AppDriver.waitFor(() -> preferences.isSoundFXMuted() != soundsMuted, 3000));

        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_battle).getVisibility());
        settings.findViewById(R.id.cb_battles).performClick();
        assertTrue(AppDriver.waitFor(() -> preferences.getFeatures().hasFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications), 5000));
        assertTrue(server.findUser("omni-token", "olga@omni.test").receiveBattlePushes);

        assertEquals("Omni Works version 1.7.2", ((TextView) settings.findViewById(R.id.appVersion)).getText().toString());
        // The assets version left by login shows here as "omni-t", while the next test sets "v12"
        // and expects it in full.
        assertEquals("omni-t", ((TextView) settings.findViewById(R.id.assetsVersion)).getText().toString());

        // Only some languages are offered: English and Portuguese show while German is hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_english).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_portuguese).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_german).getVisibility());
        // Choosing French first asks for confirmation; OK restarts through LandingActivity, and
        // the set-up that follows reaches LoginActivity with both the stored culture and the
        // default locale set to "fr".
        settings.findViewById(R.id.ll_french).performClick();
        AppDriver.waitFor(() -> false, 300);
        assertEquals("Change the language? The app will restart.", AppDriver.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Activity landing = AppDriver.followTo(settings, LandingActivity.class, 5000);
        assertNotNull(landing);
        // The restarted set-up runs in the chosen language.
        assertNotNull(AppDriver.followTo(landing, LoginActivity.class, 20000));
        assertEquals("fr", preferences.getCulture());
        assertEquals("fr", java.util.Locale.getDefault().getLanguage());
    }

    @Test
    public void aShortAssetsVersionShowsWhole() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        SeiMaisApplication.getInstance().getAssetsPreferences().setAssetsVersion("v12");
        Activity settings = settings(home);
        assertEquals("v12", ((TextView) settings.findViewById(R.id.assetsVersion)).getText().toString());
    }

    @Test
    public void logoutClearsTheSessionAndShowsTheLoginScreenAgain() throws Exception {
        Activity home = AppDriver.logIn("ana@acme.test", "secret1");
        Activity settings = settings(home);
        // Logout returns to LoginActivity with the auth token and the user's topics gone, while
        // the container token stays stored.
        settings.findViewById(R.id.ll_logout).performClick();
        Activity login = AppDriver.followTo(settings, LoginActivity.class, 20000);
        assertNotNull(login);
        AppPreferences preferences = SeiMaisApplication.getInstance().getAppPreferences();
        assertFalse(preferences.hasAuthToken());
        assertFalse(preferences.getSubscribedChannels().toString(), preferences.getSubscribedChannels().contains("1-7-2-sales"));
        assertEquals("acme-token", preferences.getContainerToken());
    }

    @Test
    public void theWebsiteScreenShowsItsPageOrHtmlWithTitleAndClose() throws Exception {
        AppDriver.logIn("ana@acme.test", "secret1");
        // With ARG_WEBSITE the screen loads that URL and shows ARG_TITLE; the close button
        // finishes it.
        Activity site = AppDriver.launch(WebsiteActivity.class, new Intent(SeiMaisApplication.getInstance(), WebsiteActivity.class)
                .putExtra("ARG_WEBSITE", server.baseUrl() + "terms.html").putExtra("ARG_TITLE", "Terms"));
        AppDriver.waitFor(() -> false, 300);
        WebView webView = site.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "terms.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(AppDriver.texts(site).contains("Terms"));
        site.findViewById(R.id.close_button).performClick();
        assertTrue(site.isFinishing());

        // With ARG_HTML the markup is loaded as data with a base URL instead of a URL.
        Activity html = AppDriver.launch(WebsiteActivity.class, new Intent(SeiMaisApplication.getInstance(), WebsiteActivity.class)
                .putExtra("ARG_HTML", "<p>Hello</p>").putExtra("ARG_TITLE", "Note"));
        AppDriver.waitFor(() -> false, 300);
        assertEquals("<p>Hello</p>", shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        assertTrue(AppDriver.texts(html).contains("Note"));
    }

    /**
     * Returns the class name of the next started screen, or null when none starts within 3 s.
     */
    private static String started(Activity from) {
        Intent intent = AppDriver.nextStarted(from, 3000);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void eachAppWideEventHasItsReaction() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        assertTrue(server.trackedScreens.contains("HomeModule"));
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the start opened
        }

        Activity goals = AppDriver.launch(GoalsActivity.class,
                com.fennenor.app.manager.NavigationManager.getIntent(home, GoalsActivity.class, "tabone"));
        // RequireAssetsUpdate starts LandingActivity and finishes the screen that was open.
        EventBus.getDefault().post(new RequireAssetsUpdate());
        assertEquals(LandingActivity.class.getName(), started(goals));
        assertTrue(goals.isFinishing());

        // A new screen gets each event so its started-screen queue shows only that event's
        // reaction; the screens left from the events above are drained first.
        Activity home2 = AppDriver.launch(com.fennenor.app.modules.home_web.activities.HomeWebActivity.class, null);
        while (shadowOf(home2).getNextStartedActivity() != null) {
            // the screens the two posts above opened
        }
        // RestartRequiredEvent starts LandingActivity.
        EventBus.getDefault().post(new RestartRequiredEvent());
        assertEquals(LandingActivity.class.getName(), started(home2));

        Activity home3 = AppDriver.launch(com.fennenor.app.modules.home_web.activities.HomeWebActivity.class, null);
        // ExtraRegisterRequiedEvent starts ExtraRegisterActivity.
        EventBus.getDefault().post(new ExtraRegisterRequiedEvent("more"));
        assertEquals(ExtraRegisterActivity.class.getName(), started(home3));

        Activity home4 = AppDriver.launch(com.fennenor.app.modules.home_web.activities.HomeWebActivity.class, null);
        ShadowDialog.reset();
        // ContainerDisabledEvent shows a dialog with the message it carries.
        EventBus.getDefault().post(new ContainerDisabledEvent("Omni Works is closed"));
        AppDriver.waitFor(() -> false, 300);
        assertEquals("Omni Works is closed", AppDriver.dialogText());
    }

    @Test
    public void anUnknownAuthTokenLogsOut() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        Activity settings = settings(home);
        SeiMaisApplication.getInstance().getAppPreferences().setAuthToken("forgotten-token");
        settings.findViewById(R.id.cb_battles).performClick();
        assertNotNull(AppDriver.followTo(settings, LandingActivity.class, 10000));
        assertFalse(SeiMaisApplication.getInstance().getAppPreferences().hasAuthToken());
    }

    @Test
    public void aDisabledContainerShowsItsDialog() throws Exception {
        Activity home2 = AppDriver.logIn("olga@omni.test", "secret9");
        Activity settings2 = settings(home2);
        server.containers.get("omni-token").disabled = true;
        try {
            ShadowDialog.reset();
            settings2.findViewById(R.id.cb_battles).performClick();
            assertTrue(AppDriver.waitFor(() -> "Omni Works is no longer available".equals(AppDriver.dialogText()), 5000));
        } finally {
            server.containers.get("omni-token").disabled = false;
        }
    }

    @Test
    public void withoutNetworkANetworkedScreenOffersARetry() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes startNetworkedActivity show a snackbar offering a retry instead
        // of opening the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((com.fennenor.app.activities.BaseActivity) home).startNetworkedActivity(new Intent(home, GoalsActivity.class));
        AppDriver.waitFor(() -> false, 300);
        TextView snackbar = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snackbar);
        assertEquals(View.VISIBLE, snackbar.getVisibility());
    }
}
