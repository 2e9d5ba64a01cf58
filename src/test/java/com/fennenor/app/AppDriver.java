package com.fennenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenor.app.stub.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stand-in: starts screens as the system
 * would, follows the activities they start, and lets the main looper run until a condition holds.
 */
public final class AppDriver {
    private static BackendStandIn sServer;

    private AppDriver() {
    }

    /** Starts a fresh stand-in and points the app's base URL at it; call before the app starts. */
    public static BackendStandIn startServer(int port) throws IOException {
        if (sServer != null) {
            sServer.stop();
        }
        sServer = new BackendStandIn(port);
        System.setProperty(SeiMaisApplication.BASE_URL_PROPERTY, sServer.start());
        return sServer;
    }

    public static void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    public static <T extends Activity> T launch(Class<T> clazz, Intent intent) {
        resetClickDebounce();
        // The device's media player: every sound the app plays lasts a minute.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(clazz) : Robolectric.buildActivity(clazz, intent);
        // A started screen gets the window focus, as on a device.
        return controller.setup().windowFocusChanged(true).get();
    }

    /**
     * ButterKnife ignores clicks until a runnable it posted runs; one left on an earlier test's
     * looper would keep every click of the next test ignored.
     */
    private static void resetClickDebounce() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Statics of the app that a new process starts without; the screens of an earlier test are
     * never destroyed here, so they would still count as open.
     */
    private static void newProcess() {
        com.fennenor.app.components.missions.activities.MissionActivity.sActive = false;
        com.fennenor.app.components.thermometer.activities.ThermometerActivity.sActive = false;
        try {
            java.lang.reflect.Field pending = com.fennenor.app.activities.BaseActivity.class.getDeclaredField("sPopStackAndRun");
            pending.setAccessible(true);
            pending.set(null, null);
            java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds; false if it did not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // The clock of the paused main looper moves as real time does, so delays and
            // animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The next activity the given one started, or null when it started none in time. */
    public static Intent nextStarted(Activity from, long timeoutMillis) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /** Starts the activity of the next intent the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from, long timeoutMillis) throws ClassNotFoundException {
        Intent intent = nextStarted(from, timeoutMillis);
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(clazz, intent);
    }

    /**
     * From the launcher through the container picker, where the email is typed, and the set-up,
     * to the screen the set-up opens.
     */
    public static Activity startAndPick(String email) throws ClassNotFoundException {
        newProcess();
        Activity picker = follow(launch(com.fennenor.app.activities.LandingActivity.class, null), 10000);
        waitFor(() -> picker.findViewById(R.id.nextButton) != null, 5000);
        ((android.widget.EditText) picker.findViewById(R.id.editText)).setText(email);
        picker.findViewById(R.id.nextButton).performClick();
        return follow(follow(picker, 10000), 20000);
    }

    /**
     * From the launcher through the picker and the login screen, where the password is typed,
     * to the home module, which is started as the app starts it.
     */
    public static Activity logIn(String email, String password) throws ClassNotFoundException {
        Activity login = startAndPick(email);
        androidx.fragment.app.Fragment[] fragment = new androidx.fragment.app.Fragment[1];
        waitFor(() -> (fragment[0] = ((androidx.fragment.app.FragmentActivity) login).getSupportFragmentManager()
                .findFragmentByTag("LoginEmailFragment")) != null && fragment[0].isResumed(), 10000);
        ((android.widget.EditText) fragment[0].getView().findViewById(R.id.et_password)).setText(password);
        fragment[0].getView().findViewById(R.id.btn_login).performClick();
        return followTo(login, com.fennenor.app.modules.home_web.activities.HomeWebActivity.class, 20000);
    }

    /** The page of a module screen calls the app, as its links do. */
    public static void page(Activity screen, String url) {
        android.webkit.WebView webView = screen.findViewById(R.id.webview);
        org.junit.Assert.assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        waitFor(() -> false, 200);
    }

    /** The text of the dialog on screen, or null when none shows. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View content = dialog.findViewById(R.id.content);
        return content instanceof TextView ? ((TextView) content).getText().toString() : null;
    }

    /**
     * Follows the screens that are started, the first from the given one, until one of the
     * given class; null when none comes in time.
     */
    public static Activity followTo(Activity from, Class<? extends Activity> clazz, long timeoutMillis) throws ClassNotFoundException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Activity current = from;
        while (current != null && current.getClass() != clazz && System.currentTimeMillis() < end) {
            current = follow(current, end - System.currentTimeMillis());
        }
        return current != null && current.getClass() == clazz ? current : null;
    }

    /** Every visible text under the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
