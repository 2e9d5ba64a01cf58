package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.activities.LoginActivity;
import com.fennenor.app.components.containerSelect.ui.SelectContainerActivity;
import com.fennenor.app.stub.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(0);
    }

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    @Test
    public void firstStartShowsThePicker() throws Exception {
        LandingActivity landing = AppDriver.launch(LandingActivity.class, null);
        Activity picker = AppDriver.follow(landing, 10000);
        assertNotNull(picker);
        assertEquals(SelectContainerActivity.class, picker.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(picker).contains("Welcome to Fennenor"), 10000));
    }

    @org.junit.Before public void log() { org.robolectric.shadows.ShadowLog.stream = System.out; }

    @Test
    public void anEmailOneContainerKnowsRunsTheSetUpToLogin() throws Exception {
        Activity picker = AppDriver.follow(AppDriver.launch(LandingActivity.class, null), 10000);
        AppDriver.waitFor(() -> AppDriver.texts(picker).contains("Welcome to Fennenor"), 10000);
        ((EditText) picker.findViewById(R.id.editText)).setText("ana@acme.test");
        picker.findViewById(R.id.nextButton).performClick();

        Activity landing = AppDriver.follow(picker, 10000);
        assertEquals(LandingActivity.class, landing.getClass());
        Activity login = AppDriver.follow(landing, 20000);
        System.out.println("REQ " + server.requests);
        com.fennenor.app.activities.viewmodel.LandingViewModel vm = androidx.lifecycle.ViewModelProviders.of((androidx.fragment.app.FragmentActivity) landing).get(com.fennenor.app.activities.viewmodel.LandingViewModel.class);
        System.out.println("VM " + vm.getFeedback().getValue() + " err " + vm.getError().getValue() + " done " + vm.getCompleted().getValue().isCompleted() + " tl " + vm.getTranslationsLoaded().getValue());
        if (vm.getError().getValue() != null) vm.getError().getValue().printStackTrace(System.out);
        assertNotNull(login);
        assertEquals(LoginActivity.class, login.getClass());
        AppDriver.waitFor(() -> false, 1500);
        System.out.println("TEXTS " + AppDriver.texts(login));
    }
}
