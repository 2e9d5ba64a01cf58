package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennenor.app.activities.ExtraRegisterActivity;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.activities.LoginActivity;
import com.fennenor.app.components.containerSelect.ui.SelectContainerActivity;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.stub.BackendStandIn;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs, each from the app's start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StandInTest {
    /**
     * Polls for up to 10 s until a fragment with this tag is added and resumed; the one-element
     * array lets the lambda pass the lookup out. If time runs out it returns the last lookup,
     * which may be null or a fragment that is not resumed.
     */
    private static Fragment fragment(Activity activity, String tag) {
        Fragment[] found = new Fragment[1];
        AppDriver.waitFor(() -> (found[0] = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].isResumed(), 10000);
        return found[0];
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /**
     * Clears the recorded dialogs so an older one is not read as this click's, waits up to 3 s for
     * a dialog text, then dismisses the dialog so the next click starts with none showing. Returns
     * the text, or null when no dialog appeared.
     */
    private static String clickAndReadDialog(Fragment fragment, int id) {
        ShadowDialog.reset();
        fragment.getView().findViewById(id).performClick();
        AppDriver.waitFor(() -> AppDriver.dialogText() != null, 3000);
        String text = AppDriver.dialogText();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        return text;
    }

    /** The home module is among the screens started next. */
    private static void assertHomeOpened(Activity from) {
        // All waits share one 15 s budget. Intents for screens other than HomeWebActivity are
        // consumed and skipped; when time runs out, next is null and the assertion fails.
        long end = System.currentTimeMillis() + 15000;
        Intent next;
        do {
            next = AppDriver.nextStarted(from, end - System.currentTimeMillis());
        } while (next != null && !HomeWebActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }

    @Test
    public void registrationChecksEachShowTheirMessage() throws Exception {
        // This address is expected to get the registration form, whose button checks its input in
        // a fixed order that the steps below walk one by one.
        Activity login = AppDriver.startAndPick("new.user@acme.test");
        Fragment register = fragment(login, "RegisterFragment");
        assertNotNull(register);

        // The terms switch is checked before anything else, even with every field empty.
        assertEquals("Accept the terms and conditions to register", clickAndReadDialog(register, R.id.btn_register));
        ((SwitchButton) register.getView().findViewById(R.id.acceptTermsSwitch)).setChecked(true);
        assertEquals("Please fill in every field", clickAndReadDialog(register, R.id.btn_register));
        type(register, R.id.et_name, "Nuno");
        type(register, R.id.et_last_name, "Reis");
        type(register, R.id.et_email, "not-an-email");
        type(register, R.id.et_password, "abc");
        type(register, R.id.et_repeat_password, "abc");
        // All fields are now filled, so the email format is the first failure.
        assertEquals("Invalid email", clickAndReadDialog(register, R.id.btn_register));
        type(register, R.id.et_email, "new.user@acme.test");
        // With a valid email, length comes next: "abc" has 3 characters, one short of 4.
        assertEquals("The password must be at least 4 characters long", clickAndReadDialog(register, R.id.btn_register));
        type(register, R.id.et_password, "abcd");
        // "abcd" passes the length check, but the repeat field still holds "abc".
        assertEquals("The passwords do not match", clickAndReadDialog(register, R.id.btn_register));
        type(register, R.id.et_email, "ana@acme.test");
        type(register, R.id.et_repeat_password, "abcd");
        assertEquals("This email is already registered", clickAndReadDialog(register, R.id.btn_register));
        type(register, R.id.et_email, "someone@elsewhere.test");
        assertEquals("This email is not on the allowed list", clickAndReadDialog(register, R.id.btn_register));
        assertNull(server.findUser("acme-token", "someone@elsewhere.test"));
    }

    @Test
    public void goodRegistrationCreatesTheUserAndOpensHome() throws Exception {
        Activity login = AppDriver.startAndPick("maria@acme.test");
        Fragment register = fragment(login, "RegisterFragment");
        ((SwitchButton) register.getView().findViewById(R.id.acceptTermsSwitch)).setChecked(true);
        // The email field is never typed here; the address picked at start has to reach it, as the
        // lookup by that address below shows.
        type(register, R.id.et_name, "Maria");
        type(register, R.id.et_last_name, "Sousa");
        type(register, R.id.et_password, "pass1234");
        type(register, R.id.et_repeat_password, "pass1234");
        register.getView().findViewById(R.id.btn_register).performClick();

        assertHomeOpened(login);
        BackendStandIn.User user = server.findUser("acme-token", "maria@acme.test");
        assertNotNull(user);
        assertEquals("Maria Sousa", user.name);
        assertEquals(user.token, SeiMaisApplication.getInstance().getAppPreferences().getAuthToken());
    }

    @Test
    public void companyIdIsSentWhenTheContainerAsksForIt() throws Exception {
        Activity login = AppDriver.startAndPick("joe@globex.test");
        Fragment register = fragment(login, "RegisterFragment");
        // For this container the terms switch is left off, and the first message is still about
        // the missing employee number.
        type(register, R.id.et_name, "Joe");
        type(register, R.id.et_last_name, "Bean");
        type(register, R.id.et_password, "pass1234");
        type(register, R.id.et_repeat_password, "pass1234");
        assertEquals("The employee number is required", clickAndReadDialog(register, R.id.btn_register));
        type(register, R.id.et_company_id, "E-77");
        register.getView().findViewById(R.id.btn_register).performClick();
        assertHomeOpened(login);
    }

    @Test
    public void loginByEmailShowsTheServersErrorThenGoesHomeAndALaterStartSkipsLogin() throws Exception {
        Activity login = AppDriver.startAndPick("ana@acme.test");
        Fragment email = fragment(login, "LoginEmailFragment");
        assertNotNull(email);
        type(email, R.id.et_password, "wrong");
        assertEquals("Wrong email or password", clickAndReadDialog(email, R.id.btn_login));

        type(email, R.id.et_password, "secret1");
        email.getView().findViewById(R.id.btn_login).performClick();
        assertHomeOpened(login);
        SeiMaisApplication app = SeiMaisApplication.getInstance();
        assertEquals(server.findUser("acme-token", "ana@acme.test").token, app.getAppPreferences().getAuthToken());
        assertEquals("Ana Lima", app.getAppPreferences().getName());
        // Login also subscribes to a channel named after the app version, with dots turned into
        // dashes and -sales added; a version x.y gives x-y-sales.
        assertTrue(app.getAppPreferences().getSubscribedChannels().contains(BuildConfig.VERSION_NAME.replace('.', '-') + "-sales"));

        // A new start from the launcher, with the token still stored, goes to LoginActivity, which
        // must open home without any typing.
        Activity again = AppDriver.follow(AppDriver.launch(LandingActivity.class, null), 20000);
        assertEquals(LoginActivity.class, again.getClass());
        assertHomeOpened(again);
    }

    @Test
    public void forgotPasswordSendsTheResetAndAMalformedAddressSendsNothing() throws Exception {
        Activity login = AppDriver.startAndPick("ana@acme.test");
        Fragment email = fragment(login, "LoginEmailFragment");

        email.getView().findViewById(R.id.ll_recover_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only lets the main looper run for 300 ms so the dialog finishes showing; the condition
        // never holds.
        AppDriver.waitFor(() -> false, 300);
        // A text field, so the keyboard shows.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT,
                ((EditText) dialog.findViewById(R.id.content)).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        ((EditText) dialog.findViewById(R.id.content)).setText("ana@");
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(AppDriver.waitFor(() -> "Invalid email".equals(AppDriver.dialogText()), 3000));
        assertTrue(server.passwordResets.isEmpty());
        // The error dialog is closed before the recovery dialog is opened again.
        ShadowDialog.getLatestDialog().dismiss();

        email.getView().findViewById(R.id.ll_recover_password).performClick();
        dialog = ShadowDialog.getLatestDialog();
        AppDriver.waitFor(() -> false, 300);
        ((EditText) dialog.findViewById(R.id.content)).setText("ana@acme.test");
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(AppDriver.waitFor(() -> "We sent you an email to recover your password".equals(AppDriver.dialogText()), 5000));
        assertEquals("ana@acme.test", server.passwordResets.get(0));
    }

    @Test
    public void recoverPasswordLinkLogsInWithItsTokenAndAnUnknownOneShowsTheError() throws Exception {
        Activity login = AppDriver.startAndPick("ana@acme.test");
        BackendStandIn.User ana = server.findUser("acme-token", "ana@acme.test");
        server.recoveryTokens.put("tok-42", ana);

        Activity home = AppDriver.launch(HomeWebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.fennenor.com/app/recover_password/tok-42")));
        // The link opens the home module first; it must hand over to LoginActivity, which logs in
        // with the token and then starts home, all within 30 s.
        Activity recovering = AppDriver.followTo(home, LoginActivity.class, 30000);
        assertNotNull(recovering);
        assertHomeOpened(recovering);
        assertEquals(ana.token, SeiMaisApplication.getInstance().getAppPreferences().getAuthToken());

        // Clears the stored token so the second link is not served by the session the first one
        // created.
        SeiMaisApplication.getInstance().getAppPreferences().setAuthToken("");
        Activity home2 = AppDriver.launch(HomeWebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.fennenor.com/app/recover_password/unknown")));
        Activity failing = AppDriver.followTo(home2, LoginActivity.class, 30000);
        // An unknown token must raise an error dialog and leave no stored recovery value behind.
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText() != null, 10000));
        assertTrue(SeiMaisApplication.getInstance().getAppPreferences().getRecoverPassword().isEmpty());
    }

    @Test
    public void ssoLoginHandsTheTokenOfTheEndPageToTheServer() throws Exception {
        BackendStandIn.User user = server.addUser("initech-token", "peter@initech.test", "x", "Peter Gibbons");
        server.ssoTokens.put("sso-1", user);
        Activity login = AppDriver.startAndPick("peter@initech.test");
        Fragment sso = fragment(login, "SsoAuthWebviewFragment");
        assertNotNull(sso);
        WebView webView = sso.getView().findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "sso/start", shadowOf(webView).getLastLoadedUrl());

        // Acts as the web view reaching the end page; the app has to take the token from its query
        // and log in with it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "sso/end?token=sso-1");
        assertHomeOpened(login);
        assertEquals(user.token, SeiMaisApplication.getInstance().getAppPreferences().getAuthToken());
    }

    @Test
    public void anSsoLoginTheServerFailsShowsTheError() throws Exception {
        server.addUser("initech-token", "mike@initech.test", "x", "Michael Bolton");
        Activity login = AppDriver.startAndPick("mike@initech.test");
        WebView webView = fragment(login, "SsoAuthWebviewFragment").getView().findViewById(R.id.webview);
        // The error answer has no body.
        server.failing.add("user/sso/login");
        try {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "sso/end?token=sso-0");
            assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText() != null && AppDriver.dialogText().startsWith("HTTP 500"), 10000));
        } finally {
            server.failing.clear();
        }
    }

    /**
     * Depth-first search for the first EditText under view, in child order, or null when there is
     * none; the token dialog's field is found this way.
     */
    private static EditText firstEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loginWithTokenUsesTheDialogsToken() throws Exception {
        Activity login = AppDriver.startAndPick("guest@globex.test");
        // Waits for the registration form; back then leads to the landing fragment that holds the
        // token and switch-account buttons.
        fragment(login, "RegisterFragment");
        login.onBackPressed();
        Fragment landing = fragment(login, "LoginLandingFragment");
        landing.getView().findViewById(R.id.loginWithToken).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        BackendStandIn.User rui = server.findUser("globex-token", "rui@both.test");
        firstEditText(dialog.getWindow().getDecorView()).setText(rui.token);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeOpened(login);
        assertEquals(rui.token, SeiMaisApplication.getInstance().getAppPreferences().getAuthToken());
    }

    /** A user whose registration still needs its extra form logs in and gets that form. */
    private static Activity logInToExtraRegistration(BackendStandIn.User user) throws Exception {
        user.extraRegisterPending = true;
        Activity login = AppDriver.startAndPick(user.email);
        Fragment email = fragment(login, "LoginEmailFragment");
        type(email, R.id.et_password, user.password);
        email.getView().findViewById(R.id.btn_login).performClick();

        Activity extra = AppDriver.follow(login, 15000);
        assertEquals(ExtraRegisterActivity.class, extra.getClass());
        return extra;
    }

    @Test
    public void extraRegistrationFillsFromTheServerAndSubmitsBeforeHome() throws Exception {
        // Turns on the feature on the globex container; the finally block removes it again.
        server.containers.get("globex-token").features.put("user-groups-extra-register-required", true);
        try {
            BackendStandIn.User user = server.addUser("globex-token", "eva@globex.test", "pass5678", "Eva Dias");
            Activity extra = logInToExtraRegistration(user);
            // The spinners show from the start; they are filled once the server answered.
            assertTrue(AppDriver.waitFor(() -> {
                try {
                    // getItem throws NullPointerException while the spinner has no list yet, which
                    // counts as not ready.
                    return ((com.fennenor.app.ui.view.ContainerSpinner) extra.findViewById(R.id.groupSpinner)).getItem(0) != null;
                } catch (NullPointerException noListYet) {
                    return false;
                }
            }, 10000));
            // The register button stays disabled until every spinner has a choice.
            assertFalse(extra.findViewById(R.id.btn_register).isEnabled());
            // Each spinner opens a dialog with a list; its first entry is clicked, with 300 ms
            // pauses for the dialog to show and close.
            for (int spinner : new int[]{R.id.departmentSpinner, R.id.teamSpinner, R.id.groupSpinner}) {
                extra.findViewById(spinner).performClick();
                AppDriver.waitFor(() -> false, 300);
                android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
                AppDriver.waitFor(() -> false, 300);
            }
            assertTrue(extra.findViewById(R.id.btn_register).isEnabled());
            extra.findViewById(R.id.btn_register).performClick();
            assertHomeOpened(extra);
            assertFalse(user.extraRegisterPending);
            assertEquals("100", user.team);
            assertEquals("1", user.groups);
        } finally {
            server.containers.get("globex-token").features.remove("user-groups-extra-register-required");
        }
    }

    @Test
    public void anExtraRegistrationWithNothingToChooseIsSentAtOnce() throws Exception {
        BackendStandIn.Container globex = server.containers.get("globex-token");
        globex.features.put("user-groups-extra-register-required", true);
        // With no choices offered, the register button has to enable itself without any spinner
        // being touched.
        globex.extraRegisterChoices = false;
        try {
            BackendStandIn.User user = server.addUser("globex-token", "ivo@globex.test", "pass9012", "Ivo Reis");
            Activity extra = logInToExtraRegistration(user);
            assertTrue(AppDriver.waitFor(() -> extra.findViewById(R.id.btn_register).isEnabled(), 10000));
            extra.findViewById(R.id.btn_register).performClick();
            assertHomeOpened(extra);
            assertFalse(user.extraRegisterPending);
        } finally {
            globex.features.remove("user-groups-extra-register-required");
            // Restores both settings so later tests get the usual globex container.
            globex.extraRegisterChoices = true;
        }
    }

    @Test
    public void switchAccountGoesBackToThePicker() throws Exception {
        Activity login = AppDriver.startAndPick("guest@globex.test");
        fragment(login, "RegisterFragment");
        login.onBackPressed();
        Fragment landing = fragment(login, "LoginLandingFragment");
        landing.getView().findViewById(R.id.switchAccount).performClick();
        // Switching account restarts at LandingActivity, which then opens the container picker,
        // with the stored container token removed.
        Activity restarted = AppDriver.follow(login, 10000);
        assertEquals(LandingActivity.class, restarted.getClass());
        Activity picker = AppDriver.follow(restarted, 10000);
        assertEquals(SelectContainerActivity.class, picker.getClass());
        assertFalse(SeiMaisApplication.getInstance().getAppPreferences().hasContainerToken());
    }
}
