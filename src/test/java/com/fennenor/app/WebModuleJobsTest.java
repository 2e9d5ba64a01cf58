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
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.activities.v2.SettingsActivity;
import com.fennenor.app.components.notifications.activities.NotificationsActivity;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.competitions.activities.CompetitionsActivity;
import com.fennenor.app.modules.contests.activities.ContestsActivity;
import com.fennenor.app.modules.contribute.activities.ContributeActivity;
import com.fennenor.app.modules.evaluation.activities.EvaluationActivity;
import com.fennenor.app.modules.exchange.activities.ExchangeActivity;
import com.fennenor.app.modules.feedback.activities.FeedbackActivity;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.modules.home_web.activities.ProfileActivity;
import com.fennenor.app.modules.hotornot.activities.HotOrNotActivity;
import com.fennenor.app.modules.innovation.activities.InnovationActivity;
import com.fennenor.app.modules.lean.activities.LeanActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.modules.myCareer.activities.MyCareerActivity;
import com.fennenor.app.modules.recognition.activities.RecognitionActivity;
import com.fennenor.app.modules.task_list.activities.TaskListActivity;
import com.fennenor.app.modules.users.activities.UsersActivity;
import com.fennenor.app.ui.view.FullscreenLoadingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The web modules, each from the app's start after login, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WebModuleJobsTest extends StandInTest {
    @Before
    public void forgetPages() {
        // Emptying the list makes index 0 the first page this test loads; the home check in the
        // first test relies on this.
        RecordingWebView.LOADED.clear();
    }

    /** The pages the screens loaded when they were started, before any script call. */
    private static final java.util.Map<Activity, String> pages = new java.util.HashMap<>();

    private static String pageUrl(Activity module) {
        return pages.get(module);
    }

    private static Activity launch(Class<? extends Activity> clazz, Intent intent) {
        // Only URLs added after this point count for the new screen.
        int before = RecordingWebView.LOADED.size();
        Activity screen = AppDriver.launch(clazz, intent);
        // Its module-switch broadcast reaches the screens open now, as on a device.
        AppDriver.waitFor(() -> false, 100);
        String page = null;
        for (String url : RecordingWebView.LOADED.subList(before, RecordingWebView.LOADED.size())) {
            page = url.startsWith("file://") ? url : page;
        }
        pages.put(screen, page);
        return screen;
    }

    /** The next started screen of the given class, skipping others. */
    private static Intent startedOf(Activity from, Class<? extends Activity> clazz) {
        Intent next;
        // Each poll waits up to 5 s for the next intent. A null ends the loop, and the assertion
        // below then fails the test.
        do {
            next = AppDriver.nextStarted(from, 5000);
        } while (next != null && !clazz.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        return next;
    }

    private static Activity open(Class<? extends Activity> clazz) {
        // Builds the module's intent through NavigationManager, passing the string "tabone" as it
        // stands.
        return launch(clazz, NavigationManager.getIntent(SeiMaisApplication.getInstance(), clazz, "tabone"));
    }

    @Test
    public void eachModuleLoadsItsPageWithItsParametersAndTheBaseOnes() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        assertNotNull(home);
        String token = server.findUser("omni-token", "olga@omni.test").token;
        // The home module that the login opened.
        String homePage = RecordingWebView.LOADED.get(0);
        assertTrue(homePage, homePage.contains("/packages/home/index.html?") && homePage.contains("auth_token=" + token));
        // The page's scripts read no other file and reach no other origin.
        WebView homeView = home.findViewById(R.id.webview);
        assertFalse(homeView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(homeView.getSettings().getAllowFileAccessFromFileURLs());
        // The profile has no package of its own; it loads the home package with
        // `openstandaloneprofile=1`.
        Activity profile = launch(ProfileActivity.class, ProfileActivity.getIntent(SeiMaisApplication.getInstance()));
        assertTrue(pageUrl(profile), pageUrl(profile).contains("/packages/home/index.html?") && pageUrl(profile).contains("openstandaloneprofile=1"));
        Object[][] modules = { {BoardGamesActivity.class, "board_games"},
                {CompetitionsActivity.class, "competitions"}, {ContestsActivity.class, "contests"}, {ContributeActivity.class, "contribute"},
                {EvaluationActivity.class, "evaluation"}, {ExchangeActivity.class, "exchange"}, {FeedbackActivity.class, "feedback"},
                {GoalsActivity.class, "goals"}, {HotOrNotActivity.class, "hotornot"}, {InnovationActivity.class, "innovation"},
                {LeanActivity.class, "lean"}, {LearnWebActivity.class, "learn"}, {MyCareerActivity.class, "my_career"},
                {RecognitionActivity.class, "recognition"}, {TaskListActivity.class, "tasks"}, {UsersActivity.class, "users"},
                {NotificationsActivity.class, "notifications"}};
        for (Object[] module : modules) {
            // The table holds Objects, so the class needs an unchecked cast.
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) module[0]);
            String url = pageUrl(screen);
            assertNotNull(module[1] + " loaded nothing", url);
            assertTrue(url, url.contains("/packages/" + module[1] + "/index.html?"));
            assertTrue(url, url.contains("auth_token=" + token));
            assertTrue(url, url.contains("container_token=omni-token"));
            // Only the parameter's presence is checked, not its value.
            assertTrue(url, url.contains("availablemodules="));
            // Each module screen is finished before the next one is opened.
            screen.finish();
        }

        Activity learn = open(LearnWebActivity.class);
        ((LearnWebActivity) learn).loadSectionByName(LearnWebActivity.SECTION_CATALOGUE);
        AppDriver.waitFor(() -> false, 100);
        // On an open learn page, switching to the catalogue section goes through a script call,
        // not a new page load.
        assertEquals("javascript:changeToTab('tabthree')", shadowOf((WebView) learn.findViewById(R.id.webview)).getLastLoadedUrl());

        // Opened at a section, learn's page starts at that section's anchor.
        Activity me = launch(LearnWebActivity.class, NavigationManager.getIntent(SeiMaisApplication.getInstance(), LearnWebActivity.class, LearnWebActivity.SECTION_ME));
        // Opened at the "me" section, the page URL ends with the `#mePage` anchor, while the
        // catalogue section must not carry it.
        assertTrue(pageUrl(me), pageUrl(me).endsWith("#mePage"));
        Activity catalogue = launch(LearnWebActivity.class, NavigationManager.getIntent(SeiMaisApplication.getInstance(), LearnWebActivity.class, LearnWebActivity.SECTION_CATALOGUE));
        assertFalse(pageUrl(catalogue), pageUrl(catalogue).contains("#mePage"));
    }

    @Test
    public void aMissingPackageSendsTheAppBackThroughTheSetUp() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        File goals = new File(SeiMaisApplication.getInstance().getAppAssetsManager().getPackagesPath(), "goals");
        for (File file : goals.listFiles()) {
            file.delete();
        }
        goals.delete();
        Activity screen = open(GoalsActivity.class);
        // With its package gone, opening goals is expected to lead back to LandingActivity within
        // 10 s.
        assertNotNull(AppDriver.followTo(screen, LandingActivity.class, 10000));
    }

    @Test
    public void thePagesCallsReachTheApp() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");

        // The parameter is URL-encoded: "%20" decodes to a space, giving the dialog text "Hello
        // there".
        AppDriver.page(home, "seimaiscall:?message=Hello%20there");
        assertEquals("Hello there", AppDriver.dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // Drains the intents started so far, so the next read returns only the one the external
        // link starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the start opened
        }
        AppDriver.page(home, "seimaiscall:?externallink=https%3A%2F%2Fexample.test%2Fdoc");
        Intent external = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.test/doc", external.getDataString());
        // The link starts exactly one screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // An array, so that the anonymous listener can write the latest drawer state.
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        AppDriver.page(home, "seimaiscall:?action=tooglesidemenu");
        // The drawer starts sliding in (frames, which finish it, are not drawn here).
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        AppDriver.page(home, "seimaiscall:?sideswipe=disable");
        // After "sideswipe=disable" the sidebar is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(home.findViewById(R.id.sidebar)));

        AppDriver.page(home, "seimaiscall:?loading=show");
        assertTrue(((FullscreenLoadingLayout) home.findViewById(R.id.fullscreen_loading)).isLoading());
        AppDriver.page(home, "seimaiscall:?loading=hide");
        assertFalse(((FullscreenLoadingLayout) home.findViewById(R.id.fullscreen_loading)).isLoading());

        // A well-formed one-item badge list, URI-encoded.
        AppDriver.page(home, "seimaiscall:?showbadge=" + Uri.encode("[{\"name\":\"First steps\",\"coins\":5}]"));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // A cut-off badge list shows nothing.
        android.app.Dialog badge = ShadowDialog.getLatestDialog();
        AppDriver.page(home, "seimaiscall:?showbadge=" + Uri.encode("[{\"name\":"));
        // A reference check: the latest dialog is still the dismissed one, so the malformed JSON
        // made no new dialog.
        assertTrue(badge == ShadowDialog.getLatestDialog());

        AppDriver.page(home, "seimaiscall:?routing=goals&openmygoalslist=1");
        // `routing=goals` starts GoalsActivity.
        Intent goals = AppDriver.nextStarted(home, 5000);
        assertEquals(GoalsActivity.class.getName(), goals.getComponent().getClassName());

        home.onBackPressed();
        // Back on home is handed to the page as a `nativeBack()` script call.
        assertEquals("javascript:nativeBack()", shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());

        Activity learn = open(LearnWebActivity.class);
        // The learn screen handles the "gfoundrycall:" scheme, and `action=goback` finishes it.
        AppDriver.page(learn, "gfoundrycall:?action=goback");
        assertTrue(learn.isFinishing());
    }

    @Test
    public void openingAnotherModuleFinishesThePreviousOneAndNoTokenRestarts() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        Activity goals = open(GoalsActivity.class);
        Activity learn = open(LearnWebActivity.class);
        // Opening learn should make goals finish; the wait gives it up to 2 s to do so.
        AppDriver.waitFor(goals::isFinishing, 2000);
        assertTrue(goals.isFinishing());
        assertFalse(home.isFinishing());

        // An empty stored auth token makes the next module screen send the app back to
        // LandingActivity.
        SeiMaisApplication.getInstance().getAppPreferences().setAuthToken("");
        Activity recognition = open(RecognitionActivity.class);
        assertNotNull(AppDriver.followTo(recognition, LandingActivity.class, 5000));
    }

    @Test
    public void deepLinksOpenTheirModuleAndAnUnknownOneNothing() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        Activity linked = AppDriver.launch(HomeWebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.fennenor.com/app/goals?openmygoalslist=1#mine")));
        // Robolectric only records started intents, so the goals screen is launched here from the
        // one the deep link started. Other intents are skipped.
        Activity goals = launch(GoalsActivity.class, startedOf(linked, GoalsActivity.class));
        String url = pageUrl(goals);
        assertTrue(url, url.contains("openmygoalslist=1"));

        Activity quiz = AppDriver.launch(HomeWebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.fennenor.com/quiz/7")));
        Activity learn = launch(LearnWebActivity.class, startedOf(quiz, LearnWebActivity.class));
        // The path segment "7" of /quiz/7 becomes the learn page's `openpreviewwithid=7`
        // parameter.
        assertTrue(pageUrl(learn).contains("openpreviewwithid=7"));

        Activity unknown = AppDriver.launch(HomeWebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.fennenor.com/app/nowhere")));
        Intent next;
        // The loop ends once 1 s passes with no new intent. Any intent seen before that must be
        // for HomeWebActivity, so starting nothing also passes.
        while ((next = AppDriver.nextStarted(unknown, 1000)) != null) {
            assertEquals(HomeWebActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theSidebarShowsTheCountsAndItsRowsOpenTheirScreens() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        assertTrue(AppDriver.waitFor(() -> "2".equals(countOf(home.findViewById(R.id.notifications_button))), 10000));
        assertTrue(AppDriver.waitFor(() -> "120 coins".equals(countOf(home.findViewById(R.id.profile_button))), 10000));
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(home.findViewById(R.id.sidebar), false);
        // The sidebar's rows are found by a tag string built from the icon's drawable id and the
        // label "Help".
        assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.sidebar).findViewWithTag(R.drawable.question_circle + ":Help") != null, 10000));
        assertTrue(AppDriver.texts(home).contains("2"));

        home.findViewById(R.id.notifications_button).performClick();
        Intent notifications = AppDriver.nextStarted(home, 5000);
        assertEquals(NotificationsActivity.class.getName(), notifications.getComponent().getClassName());
        assertTrue(AppDriver.waitFor(() -> server.findUser("omni-token", "olga@omni.test").unread() == 0, 5000));

        home.findViewById(R.id.settings_button).performClick();
        Intent settings = AppDriver.nextStarted(home, 5000);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void anUnreadableStoredImageLeavesTheNextScreenRunning() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        com.fennenor.app.manager.AppAssetsManager assets = SeiMaisApplication.getInstance().getAppAssetsManager();
        for (com.fennenor.app.storage.AssetsPreferences.Asset asset : com.fennenor.app.storage.AssetsPreferences.Asset.values()) {
            // Assets with no stored path are skipped; every stored one is overwritten with bytes
            // that are not an image.
            if (assets.getAssetPath(asset) != null) {
                java.nio.file.Files.write(java.nio.file.Paths.get(assets.getAssetPath(asset)), "not an image".getBytes());
            }
        }
        // Cleared so the next load reads the broken files from disk rather than from memory.
        assets.clearAssetCache();
        // The device's decoder: data that is no image gives no bitmap.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Rx errors sent to the global handler are collected instead of thrown. The finally block
        // restores the default handler for later tests.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            Activity goals = open(GoalsActivity.class);
            // A view of the screen that shows the container's background.
            androidx.appcompat.widget.AppCompatImageView background = new androidx.appcompat.widget.AppCompatImageView(goals);
            background.setTag("app-background");
            ((android.view.ViewGroup) ((android.view.ViewGroup) goals.findViewById(android.R.id.content)).getChildAt(0)).addView(background);
            ((com.fennenor.app.activities.BaseActivity) goals).loadAssetImages();
            AppDriver.waitFor(() -> false, 500);
            // The list is the assertion message, so a failure shows what was thrown.
            assertTrue(crashes.toString(), crashes.isEmpty());
            assertFalse(goals.isFinishing());
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }

    @Test
    public void anAnswerSavedAfterTheScreenLeftReachesNoCallback() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        int[] calls = {0};
        com.fennenor.app.rest.CachedCallback<com.fennenor.app.rest.dto.EmptyResponse> callback =
                new com.fennenor.app.rest.CachedCallback<com.fennenor.app.rest.dto.EmptyResponse>((com.fennenor.app.activities.BaseActivity) home) {
                    @Override
                    public void onSuccess(com.fennenor.app.rest.dto.EmptyResponse model) {
                        calls[0]++;
                    }

                    @Override
                    public void onFromCache(com.fennenor.app.rest.dto.EmptyResponse model) {
                        calls[0]++;
                    }

                    @Override
                    public void onError(com.fennenor.app.rest.dto.EmptyResponse model) {
                        calls[0]++;
                    }

                    @Override
                    public void onError(retrofit.RetrofitError error) {
                        calls[0]++;
                    }
                };
        com.fennenor.app.rest.dto.EmptyResponse ok = new com.google.gson.Gson().fromJson(
                "{\"response\":{\"header\":{\"status\":\"ok\",\"code\":0}}}", com.fennenor.app.rest.dto.EmptyResponse.class);
        callback.success(ok, new retrofit.client.Response(server.baseUrl(), 200, "OK", java.util.Collections.emptyList(), null));
        // The user leaves while the answer is being saved.
        home.finish();
        AppDriver.waitFor(() -> false, 500);
        // None of the four hooks may run once the screen has finished.
        assertEquals(0, calls[0]);
    }

    private static String countOf(View section) {
        TextView count = section.findViewById(R.id.count);
        // Null while the count view is not VISIBLE, so a wait on an exact text keeps polling until
        // it is shown.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }
}
