/*
 * Full-screen splash activity that waits on LandingViewModel while translations load and setup
 * runs, then opens either container selection or login. A true value from getTranslationsLoaded
 * starts setup(). The completed resource then picks the next screen, and the error and
 * unknown-host streams show retry dialogs that call setup() again. Every observer except the
 * translations one returns early once the activity is finishing, so a late result cannot start a
 * second screen. EventBus events arrive only between onStart and onStop and cover three cases: the
 * extra-registration redirect, a disabled container that ends the process, and connection
 * failures.
 */
package com.fennenor.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.viewmodel.LandingViewModel;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.components.containerSelect.ui.SelectContainerActivity;
import com.fennenor.app.events.ContainerDisabledEvent;
import com.fennenor.app.events.ExtraRegisterRequiedEvent;
import com.fennenor.app.rest.ApiErrors;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.rest.dto.EmptyResponse;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;
import com.fennenor.app.util.SnackbarUtil;
import com.fennenor.app.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;

public class LandingActivity extends FragmentActivity {
    /**
     * Both keys carry the class name as a prefix because the whole extras bundle is later
     * forwarded to LoginActivity, and the prefix keeps them apart from other extras.
     */
    private static final String ARG_EMAIL = "LandingActivity:ARG_EMAIL";
    private static final String ARG_REGISTERED = "LandingActivity:ARG_REGISTERED";

    /**
     * Filled by ButterKnife.bind in onCreate, so the field is null before setContentView has run.
     */
    @BindView(R.id.feedback)
    ContainerTextView mFeedback;
    @BindView(R.id.please_wait_message)
    ContainerTextView mPleaseWaitMessage;

    private LandingViewModel viewModel;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, LandingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Each setFlags call replaces the previous flags, so the intent ends up with NEW_TASK |
        // CLEAR_TASK and the landing screen opens as the root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * The registered flag and email are not used here; the completed observer reads them back and
     * hands them to LoginActivity.
     */
    public static Intent getIntent(Context context, boolean registered, String email) {
        Intent intent = new Intent(context, LandingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(ARG_EMAIL, email);
        intent.putExtra(ARG_REGISTERED, registered);
        return intent;
    }

    @Subscribe
    public void onMessageEvent(ExtraRegisterRequiedEvent event) {
        // The landing screen finishes so that Back from extra registration does not return to the
        // splash.
        startActivity(new Intent(this, ExtraRegisterActivity.class));
        finish();
    }

    @Subscribe
    public void onMessageEvent(ContainerDisabledEvent event) {
        PopupMessage.showErrorDialog(this, event.message, getString(R.string.exit)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
            // This runs when the dialog's exit button is pressed: the task is sent to the
            // background and the process is killed, so the app never continues with a disabled
            // container.
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        });
    }

    @Subscribe
    public void onMessageEvent(RetrofitError error) {
        // The snackbar's retry action reruns the whole setup through the view model.
        SnackbarUtil.showConnectionNotAvailableWithRetry(this, v -> viewModel.setup());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        if (hasFocus) {
            // The fullscreen flags are reapplied on every focus gain, because the system bars can
            // reappear after a dialog or a switch to another app.
            decorView.setSystemUiVisibility(ViewUtil.getFullscreenFlags());
        }
    }

    /**
     * Reads translation.json from the app's internal files directory, not from the APK assets, and
     * decodes it as UTF-8; it returns null on any IOException, including a missing file.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            File file = new File(getFilesDir(), "translation.json");
            InputStream is = new FileInputStream(file.getAbsolutePath());
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window transitions exist only from API 21; the status and navigation bar backgrounds are
        // excluded so they stay fixed while the content fades.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = new Fade();
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            transition.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setExitTransition(transition);
            getWindow().setEnterTransition(transition);
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_landing);
        ButterKnife.bind(this);
        // The feedback text pulses: alpha goes from 0.5 to 1.0 in 3400 ms, then back in reverse,
        // forever, so one full cycle takes 6800 ms.
        Animation fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(3400);
        fadeInAnimation.setRepeatCount(Animation.INFINITE);
        fadeInAnimation.setRepeatMode(Animation.REVERSE);
        mFeedback.setAnimation(fadeInAnimation);
        mFeedback.animate();

        // ViewModelProviders returns the same instance across configuration changes, so a rotation
        // does not restart setup.
        viewModel = ViewModelProviders.of(this).get(LandingViewModel.class);
        viewModel.init(new ApiCallback.InteractionListener() {
            @Override
            public boolean isFinishing() {
                return LandingActivity.this.isFinishing();
            }

            @Override
            public void handleMilestonesAchieved(DTO response, DialogInterface.OnDismissListener onDismissListener) {

            }
        });
        // Intermediate, not-yet-completed resources are ignored, so only one navigation happens.
        viewModel.getCompleted().observe(this, resource -> {
            if (isFinishing()) {
                return;
            }
            if (!resource.isCompleted()) {
                return;
            }
            // Outside the standalone build, a failed setup drops the cached colours and assets and
            // sends the user to pick a container again.
            if (resource.isError() && !viewModel.isStandAloneApp()) {
                SeiMaisApplication.getInstance().getAppColorsManager().clear();
                SeiMaisApplication.getInstance().getAssetsPreferences().clearAssetsCache(this);
                startActivity(new Intent(this, SelectContainerActivity.class));
                finish();
                return;
            }

            // The registered flag defaults to false and the email to null when this screen was
            // started without them; all original extras are passed on as well.
            startActivity(LoginActivity.getIntent(this, getIntent().getBooleanExtra(ARG_REGISTERED, false),
                    getIntent().getStringExtra(ARG_EMAIL), new Optional<>(getIntent().getExtras())));
            finish();
        });
        viewModel.getFeedback().observe(this, feedback -> {
            if (isFinishing()) {
                return;
            }

            mFeedback.setText(feedback);
            mFeedback.setVisibility(View.VISIBLE);
        });
        // The locale value itself is not read; its arrival only means the please-wait string can
        // now be shown in the loaded language.
        viewModel.getLocale().observe(this, locale -> {
            if (isFinishing()) {
                return;
            }

            mPleaseWaitMessage.setText(SeiMaisApplication.getInstance().getResources().getString(R.string.landing_please_wait_message));
            mPleaseWaitMessage.setVisibility(View.VISIBLE);
            // Unlike the feedback pulse, this message fades from fully invisible to visible and
            // back.
            Animation pleaseWaitAnimation = new AlphaAnimation(0.0f, 1.0f);
            pleaseWaitAnimation.setInterpolator(new DecelerateInterpolator());
            pleaseWaitAnimation.setDuration(3400);
            pleaseWaitAnimation.setRepeatCount(Animation.INFINITE);
            pleaseWaitAnimation.setRepeatMode(Animation.REVERSE);
            mPleaseWaitMessage.setAnimation(pleaseWaitAnimation);
            mPleaseWaitMessage.animate();
        });

        // The emitted value is ignored; each emission shows a dialog, and its retry button calls
        // setup() again.
        viewModel.getUnknownHostException().observe(this, needsToRetry -> {
            if (isFinishing()) {
                return;
            }
            PopupMessage.showErrorDialog(this, getString(R.string.connection_not_available), getString(R.string.retry))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
                viewModel.setup();
            });
        });
        viewModel.getError().observe(this, error -> {
            if (isFinishing()) {
                return;
            }
            // A container-disabled status is turned into an event carrying the server's header
            // description, and the event's handler shows the exit dialog.
            if (error.getResponse() != null && error.getResponse().getStatus() == ApiErrors.ERROR_CONTAINER_DISABLED) {
                final EmptyResponse response = (EmptyResponse) error.getBodyAs(EmptyResponse.class);
                EventBus.getDefault().post(new ContainerDisabledEvent(response.getHeader().getDescription()));
                return;
            }
            // Network-kind errors also go to the exit dialog, with the raw error message as its
            // text.
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                EventBus.getDefault().post(new ContainerDisabledEvent(error.getMessage()));
                return;
            }

            // Any other error gets a retry dialog instead of the exit dialog.
            PopupMessage.showErrorDialog(this, getString(R.string.connection_not_available), getString(R.string.retry))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
                viewModel.setup();

            });
        });
        // This observer has no isFinishing guard and acts only on a true status.
        viewModel.getTranslationsLoaded().observe(this, status -> {
            Log.d("getTranslationsLoaded", status.toString());
            if (!status)
                return;
            else {
                viewModel.setup();
                // The container check runs right after setup() is started; when it holds, the
                // colours, asset preferences and asset cache are all reset before container
                // selection opens.
                if (viewModel.shouldAskForContainer()) {
                    SeiMaisApplication.getInstance().getAppColorsManager().clear();
                    SeiMaisApplication.getInstance().getAssetsPreferences().reset();
                    SeiMaisApplication.getInstance().getAssetsPreferences().clearAssetsCache(this);
                    startActivity(new Intent(this, SelectContainerActivity.class));
                    finish();
                    return;
                }
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means the @Subscribe handlers fire
        // only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
