package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.activities.LoginActivity;
import com.fennenor.app.components.containerSelect.ui.SelectContainerActivity;
import com.fennenor.app.manager.AppColorsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start's jobs, from the launcher activity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends StandInTest {
    @Before
    public void clearFailures() {
        server.failing.clear();
    }

    private static Activity picker() throws Exception {
        Activity picker = AppDriver.follow(AppDriver.launch(LandingActivity.class, null), 10000);
        assertNotNull(picker);
        assertEquals(SelectContainerActivity.class, picker.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(picker).contains("Welcome to Fennenor"), 10000));
        return picker;
    }

    private static void search(Activity picker, String email) {
        ((EditText) picker.findViewById(R.id.editText)).setText(email);
        picker.findViewById(R.id.nextButton).performClick();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void anEmailOneContainerKnowsRunsTheSetUpToLoginAndALaterStartReusesIt() throws Exception {
        Activity picker = picker();
        search(picker, "ana@acme.test");

        Activity landing = AppDriver.follow(picker, 10000);
        assertEquals(LandingActivity.class, landing.getClass());
        Activity login = AppDriver.follow(landing, 20000);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(login).contains("Learning made fun"), 5000));

        SeiMaisApplication app = SeiMaisApplication.getInstance();
        assertEquals("acme-token", app.getContainerToken());
        assertEquals("#1565C0", app.getAppColorsManager().getColor(AppColorsManager.BUTTON_BACKGROUND_COLOR).getColor());
        String packages = app.getAppAssetsManager().getPackagesPath();
        assertTrue(new File(packages, "home/index.html").exists());
        assertTrue(new File(app.getFilesDir(), "acme-token/assets/assets/app-header-logo.png").exists());

        int notModified = server.notModified.get();
        Activity again = AppDriver.follow(AppDriver.launch(LandingActivity.class, null), 20000);
        assertEquals(LoginActivity.class, again.getClass());
        assertTrue(server.notModified.get() >= notModified + 5);
    }

    @Test
    public void theServersTranslationsReachTheTextsThatLayoutsSet() throws Exception {
        server.translations.get("en_US").put("next", "Continue");
        Activity picker = picker();
        assertEquals("Continue", ((TextView) picker.findViewById(R.id.nextButton)).getText().toString());
    }

    @Test
    public void anEmailTwoContainersKnowShowsTheListAndATapChoosesOne() throws Exception {
        Activity picker = picker();
        search(picker, "rui@both.test");
        assertTrue(AppDriver.waitFor(() -> {
            GridView list = picker.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        }, 10000));
        GridView list = picker.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Activity landing = AppDriver.follow(picker, 10000);
        assertEquals(LandingActivity.class, landing.getClass());
        assertEquals("globex-token", SeiMaisApplication.getInstance().getContainerToken());
    }

    @Test
    public void anEmailNoContainerKnowsShowsAccountNotFound() throws Exception {
        Activity picker = picker();
        search(picker, "nobody@nowhere.test");
        assertTrue(AppDriver.waitFor(() -> "No account was found for this email".equals(dialogText()), 10000));
        assertEquals(null, AppDriver.nextStarted(picker, 300));
    }

    @Test
    public void aFailingSetUpCallShowsTheErrorInsteadOfHanging() throws Exception {
        Activity picker = picker();
        server.failing.add("app_customization/values");
        search(picker, "ana@acme.test");
        Activity landing = AppDriver.follow(picker, 10000);
        assertTrue(AppDriver.waitFor(() -> "No connection available".equals(dialogText()), 10000));
    }

    @Test
    public void aFailingFeaturesAnswerSendsBackToThePicker() throws Exception {
        Activity picker = picker();
        server.failing.add("container/features");
        search(picker, "ana@acme.test");
        Activity landing = AppDriver.follow(picker, 10000);
        Activity back = AppDriver.follow(landing, 10000);
        assertNotNull(back);
        assertEquals(SelectContainerActivity.class, back.getClass());
    }
}
