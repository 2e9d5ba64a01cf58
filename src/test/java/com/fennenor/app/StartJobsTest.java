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

    /**
     * Launches the app and returns the picker once its welcome text is drawn. Any other first
     * screen fails the test here, so callers never get null.
     */
    private static Activity picker() throws Exception {
        Activity picker = AppDriver.follow(AppDriver.launch(LandingActivity.class, null), 10000);
        assertNotNull(picker);
        assertEquals(SelectContainerActivity.class, picker.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(picker).contains("Welcome to Fennenor"), 10000));
        return picker;
    }

    /**
     * Only types and clicks. The answer arrives later, so callers wait for its effect themselves.
     */
    private static void search(Activity picker, String email) {
        ((EditText) picker.findViewById(R.id.editText)).setText(email);
        picker.findViewById(R.id.nextButton).performClick();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null both before any dialog exists and after the latest one is dismissed. A
        // `waitFor` on an exact text therefore keeps polling until the expected dialog is showing.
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
        // "Learning made fun" is acme's slogan, so the login screen shows the chosen container's
        // branding.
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
        // The layout's own text for the button is replaced by the served value for the key "next".
        assertEquals("Continue", ((TextView) picker.findViewById(R.id.nextButton)).getText().toString());
    }

    @Test
    public void anEmailTwoContainersKnowShowsTheListAndATapChoosesOne() throws Exception {
        Activity picker = picker();
        // rui is registered in both acme and globex, so the list is expected to hold two rows.
        search(picker, "rui@both.test");
        assertTrue(AppDriver.waitFor(() -> {
            GridView list = picker.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        }, 10000));
        GridView list = picker.findViewById(R.id.list);
        // Rows bound again share the list's one image loader.
        int loaders = picassoDispatchers();
        for (int i = 0; i < 3; i++) {
            list.getAdapter().getView(0, null, list);
        }
        assertEquals(loaders, picassoDispatchers());

        // Closed and shown again, the list leaves no listener of its old view behind.
        androidx.lifecycle.LiveData<?> response = androidx.lifecycle.ViewModelProviders.of((androidx.fragment.app.FragmentActivity) picker)
                .get(com.fennenor.app.components.containerSelect.vm.SelectContainerViewModel.class).getResponse();
        // The response LiveData's observer count before closing; showing the list again must end
        // at the same count.
        int observers = observers(response);
        picker.findViewById(R.id.close_button).performClick();
        // The result of this wait is not asserted; it only gives the list time to go away.
        AppDriver.waitFor(() -> picker.findViewById(R.id.list) == null, 5000);
        search(picker, "rui@both.test");
        assertTrue(AppDriver.waitFor(() -> picker.findViewById(R.id.list) != null
                && ((GridView) picker.findViewById(R.id.list)).getAdapter().getCount() == 2, 10000));
        assertEquals(observers, observers(response));
        list = picker.findViewById(R.id.list);
        // containers/available lists containers in insertion order (acme, then globex), so row 1
        // is globex. That is why its token is expected below.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Activity landing = AppDriver.follow(picker, 10000);
        assertEquals(LandingActivity.class, landing.getClass());
        assertEquals("globex-token", SeiMaisApplication.getInstance().getContainerToken());
    }

    /**
     * Counts every live thread in the JVM whose name is exactly "Picasso-Dispatcher".
     */
    private static int picassoDispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += "Picasso-Dispatcher".equals(thread.getName()) ? 1 : 0;
        }
        return count;
    }

    private static int observers(androidx.lifecycle.LiveData<?> data) throws ReflectiveOperationException {
        // Reads LiveData's private `mObservers` field by reflection. The count depends on that
        // internal field name and type in androidx.
        java.lang.reflect.Field field = androidx.lifecycle.LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        return ((androidx.arch.core.internal.SafeIterableMap<?, ?>) field.get(data)).size();
    }

    @Test
    public void anEmailNoContainerKnowsShowsAccountNotFound() throws Exception {
        Activity picker = picker();
        // This address is registered nowhere, and "nowhere.test" is no container's domain, so
        // containers/available answers an empty array.
        search(picker, "nobody@nowhere.test");
        assertTrue(AppDriver.waitFor(() -> "No account was found for this email".equals(dialogText()), 10000));
        // No screen may be started within 300 ms after the dialog.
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
    public void aFailingFeaturesPackagesOrTranslationsAnswerSendsBackToThePicker() throws Exception {
        // Each round makes exactly one of these two paths fail, on a fresh start from the picker.
        for (String call : new String[]{"container/features", "container/packages"}) {
            Activity picker = picker();
            server.failing.clear();
            server.failing.add(call);
            search(picker, "ana@acme.test");
            Activity landing = AppDriver.follow(picker, 10000);
            Activity back = AppDriver.follow(landing, 10000);
            // The call is the assertion message, so a failure names the path that broke.
            assertNotNull(call, back);
            assertEquals(call, SelectContainerActivity.class, back.getClass());
        }

        server.failing.clear();
        server.failing.add("translations/list");
        // A new start, with only translations/list failing, is also expected to land on the
        // picker.
        Activity again = AppDriver.follow(AppDriver.launch(LandingActivity.class, null), 10000);
        assertNotNull(again);
        assertEquals(SelectContainerActivity.class, again.getClass());
    }
}
