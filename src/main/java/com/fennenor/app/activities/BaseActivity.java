/*
 * Base for the app's screens. onCreate pulls shared services from the application singleton and
 * registers a receiver that finishes the activity on a restart broadcast. setContentView applies
 * the stored UI locale, finds the optional loading views and loads asset images, which later
 * lifecycle callbacks unload and reload. Back navigation checks, in order, a static
 * pop-until-class request, an optional listener and a last-in-stack check that redirects to the
 * home module. EventBus handlers run only between onStart and onStop. RxJava work goes into one
 * CompositeDisposable that onDestroy disposes.
 */
package com.fennenor.app.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.services.StatisticsService;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;
import com.fennenor.app.components.deepLinks.factories.DeepLinkFactory;
import com.fennenor.app.components.deepLinks.model.DeepLink;
import com.fennenor.app.components.deepLinks.model.DeepLinkObservable;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.components.missions.model.MissionStepCompleted;
import com.fennenor.app.events.BattleNotificationEvent;
import com.fennenor.app.events.ContainerDisabledEvent;
import com.fennenor.app.events.ErrorAuthEvent;
import com.fennenor.app.events.ExtraRegisterRequiedEvent;
import com.fennenor.app.events.RequireAssetsUpdate;
import com.fennenor.app.events.RestartRequiredEvent;
import com.fennenor.app.manager.AppAssetsManager;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.model.Battle;
import com.fennenor.app.model.BattleItem;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.rest.SeiMaisApi;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.ui.view.FullscreenLoadingLayout;
import com.fennenor.app.ui.widgets.LoadingProgressBar;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.DialogManager;
import com.fennenor.app.util.MusicManager;
import com.fennenor.app.util.NetworkUtil;
import com.fennenor.app.util.PopupMessage;
import com.fennenor.app.util.SnackbarUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.ice.restring.Restring;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("unchecked")
public abstract class BaseActivity extends AppCompatActivity implements ComponentCallbacks2 {

    /**
     * Copies the locale stored in preferences into the JVM default and the base context's resource
     * configuration. setContentView calls it before inflating, so the layout resolves its strings
     * in that locale.
     */
    public void updateUILocale() {
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = SeiMaisApplication.getInstance().getAppPreferences().getUiLocale();
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Shared by all instances: onStart adds one and onStop subtracts one, so the value counts
     * started activities across the app. onStop pauses the music when it reaches zero.
     */
    private static AtomicInteger activityCounter = new AtomicInteger(0);

    protected LoadingProgressBar mCachedLoading;
    FullscreenLoadingLayout mFullscreenLoading;
    protected ColorUtil mColorUtil;
    protected NetworkUtil mNetworkUtil;
    protected SeiMaisApi mApi;
    protected AppPreferences mPreferences;
    protected AppAssetsManager mAppAssetsManager;
    protected ActivityListener mActivityListener;
    private BroadcastReceiver restartBroadCastReceiver;
    /**
     * Image views that the assets manager picks out of the inflated layout. The field stays null
     * until loadAssetImages runs, and setAssetImagesVisibility does nothing while it is null.
     */
    private ArrayList<AppCompatImageView> imageViews;
    /**
     * True while the asset images are unloaded. It starts true so the first show actually loads
     * them. It lets repeated show or hide calls from several lifecycle callbacks act only on a
     * real change.
     */
    private boolean imagesHidden = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with Restring before the framework attaches it, so resources
        // resolved through this activity go through that wrapper.
        super.attachBaseContext(Restring.wrapContext(newBase));
    }

    /**
     * Keeps all other system UI flags and only toggles LIGHT_STATUS_BAR. A dark bar clears the
     * flag so the icons are drawn light, and a light bar sets it so they are drawn dark.
     */
    public static final void setSystemBarTheme(final Activity pActivity, final boolean pIsDark) {
        // Fetch the current flags.
        final int lSystemUiFlags =
                pActivity.getWindow().getDecorView().getSystemUiVisibility();
        // Update the SystemUiVisibility depending on whether we want a Light or Dark theme.
        pActivity.getWindow().getDecorView().setSystemUiVisibility(
                pIsDark ? (lSystemUiFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                        : (lSystemUiFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }

    /**
     * Same bit toggle as setSystemBarTheme, applied to LIGHT_NAVIGATION_BAR.
     */
    public static final void setNavigationBarTheme(final Activity pActivity, final boolean pIsDark) {
        // Fetch the current flags.
        final int lSystemUiFlags =
                pActivity.getWindow().getDecorView().getSystemUiVisibility();
        // Update the SystemUiVisibility depending on whether we want a Light or Dark theme.
        pActivity.getWindow().getDecorView().setSystemUiVisibility(
                pIsDark ? (lSystemUiFlags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                        : (lSystemUiFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
    }

    /**
     * Compares the class string forms, so only the exact runtime class matches. A subclass of
     * clazz returns false.
     */
    public boolean is(Class clazz) {
        return this.getClass().toString().equals(clazz.toString());
    }

    /**
     * Finishes first. If this was the app's only running activity and is not the home screen, it
     * then opens the home module instead of leaving the task empty.
     */
    public void safeFinish() {
        finish();
        if (isLastInStack() && !isHomeActivity()) {
            handleLastInStack();
        }
    }

    /**
     * With clearData, the API database is cleared and push notifications are re-initialised on the
     * IO scheduler. Then, on the main thread, the WebView cache and cookies are cleared. The
     * callable returns clearData, so with false none of the clearing runs and only the restart
     * happens.
     */
    public void restartApp(boolean clearData) {
        getCompositeDisposable().add(
                io.reactivex.Observable.fromCallable(() -> {
                    if (clearData) {
                        SeiMaisApplication.getInstance().getApiDbHelper().clear();
                        SeiMaisApplication.getInstance().getPushNotificationsUtil().init();
                    }

                    return clearData;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(done -> {
                            if (done) {
                                // A throwaway WebView exists only to reach clearCache, which
                                // clears the cache shared by all WebViews. It is destroyed right
                                // away.
                                WebView w = new WebView(this);
                                w.clearCache(true);
                                w.destroy();
                                CookieManager cookieManager = CookieManager.getInstance();
                                //noinspection ConstantConditions
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // removeAllCookies exists from Lollipop on; older releases
                                    // fall back to the deprecated synchronous call.
                                    cookieManager.removeAllCookies(null);
                                } else {
                                    //noinspection deprecation
                                    cookieManager.removeAllCookie();
                                }
                            }
                            NavigationManager.restart(BaseActivity.this);
                        })
        );
    }

    private CompositeDisposable compositeDisposable;

    /**
     * A new container is created when the old one is null or disposed. RxJava disposes anything
     * added to a disposed CompositeDisposable at once, so work started after onDestroy would
     * otherwise be cancelled silently.
     */
    protected CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        return compositeDisposable;
    }

    @Override
    protected void onDestroy() {
        // Pending Rx subscriptions are cancelled before the activity is torn down, so their
        // main-thread callbacks do not run against it.
        getCompositeDisposable().dispose();
        super.onDestroy();

        if (restartBroadCastReceiver != null) {
            unregisterReceiver(restartBroadCastReceiver);
        }

        // Releases the asset images. It has no effect if onStop or onSaveInstanceState already
        // unloaded them.
        setAssetImagesVisibility(false);
    }

    public void openDeepLink(Map<String, String> params) {
        openDeepLink(params, null);
    }

    /**
     * The factory resolves params (and the optional text) into a DeepLink asynchronously. On
     * success the loading indicator is cleared and the link opens itself from this activity. On
     * failure the error is logged, loading is cleared and the factory's popup is shown with the
     * DeepLinkException, or with null for any other error type.
     */
    public void openDeepLink(Map<String, String> params, String text) {
        DeepLinkFactory factory = SeiMaisApplication.getInstance().getDeepLinkFactory();
        factory.getDeepLink(new DeepLinkObservable<DeepLink>(this, params, text) {
            @Override
            public void onSuccess(DeepLink deepLink) {
                setLoading(false);
                deepLink.openDeepLink(BaseActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("Error", "Can't load", e);
                setLoading(false);

                if (e instanceof DeepLinkException) {
                    factory.showErrorPopup(BaseActivity.this, (DeepLinkException) e);
                } else {
                    factory.showErrorPopup(BaseActivity.this, null);
                }
            }
        });
    }

    public void openRoute(Map<String, String> params) {
        Log.d("routing", "openRoute" + params.toString());
        openDeepLink(params);
    }

    @Override
    public void setContentView(int layoutResID) {
        updateUILocale();
        super.setContentView(layoutResID);
        mFullscreenLoading = findViewById(R.id.fullscreen_loading);
        mCachedLoading = findViewById(R.id.cached_loading);
        loadAssetImages();
    }

    /**
     * The first child of the content frame is taken as the layout root. imagesHidden is forced to
     * true so the next call reloads every collected view, even if a previous layout's images were
     * marked visible.
     */
    public void loadAssetImages() {
        final ViewGroup content = findViewById(android.R.id.content);
        final ViewGroup mainView = (ViewGroup) content.getChildAt(0);
        imageViews = mAppAssetsManager.getAssetImageViews(mainView);

        imagesHidden = true;
        setAssetImagesVisibility(true);
    }

    /**
     * A two-state toggle. Showing while hidden loads each view. An IOException posts a
     * RequireAssetsUpdate for that view and the loop goes on with the rest. Hiding while visible
     * unloads each view. Any other combination is a no-op.
     */
    private void setAssetImagesVisibility(boolean shouldBeVisible) {
        if (imageViews == null) {
            return;
        }

        if (shouldBeVisible && imagesHidden) {
            for (AppCompatImageView imageView : imageViews) {
                try {
                    mAppAssetsManager.loadImageView(imageView);
                } catch (IOException e) {
                    EventBus.getDefault().post(new RequireAssetsUpdate());
                }
            }

            imagesHidden = false;
        } else if (!shouldBeVisible && !imagesHidden) {
            for (AppCompatImageView imageView : imageViews) {
                mAppAssetsManager.unloadImageView(imageView);
            }

            imagesHidden = true;
        }
    }

    /**
     * The receiver is registered per instance, so one ACTION_RESTART broadcast finishes every
     * activity that is still registered. onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restartBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_RESTART");
        registerReceiver(restartBroadCastReceiver, intentFilter);

        this.mApi = SeiMaisApplication.getInstance().getApi();
        this.mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
        this.mNetworkUtil = new NetworkUtil(this);
        this.mPreferences = SeiMaisApplication.getInstance().getAppPreferences();
        this.mAppAssetsManager = SeiMaisApplication.getInstance().getAppAssetsManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window is not translucent and draws the
            // system bar backgrounds, so both flags are set first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(mColorUtil.getStatusBarColor());
        }

        // Only acts if imageViews is already set at this point. Otherwise setAssetImagesVisibility
        // returns immediately.
        if (savedInstanceState != null) {
            setAssetImagesVisibility(true);
        }
    }

    /**
     * Hooks a screen can install with setActivityListener. onBackPressed returns true to consume
     * the back press. onResume is called at the end of this activity's onResume.
     */
    public static interface ActivityListener {
        boolean onBackPressed();

        void onResume();
    }

    public boolean isSingleModuleApp() {
        return mPreferences.isSingleModuleApp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The images are unloaded before the state is handed to the framework.
        // onRestoreInstanceState, onRestart and onResume load them again.
        outState.putBoolean("cleared", true);
        setAssetImagesVisibility(false);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAssetImagesVisibility(true);

        // Continues a backStackUntil request while the stack unwinds. The matching activity runs
        // the callback and clears the request. Any other activity calls the superclass back
        // handling directly, which skips this class's listener and last-in-stack logic and pops
        // it, so the next activity down resumes and repeats the check.
        if (sPopStackAndRun != null) {
            if (sPopStackAndRun.isSameActivity(this)) {
                sPopStackAndRun.mActivityVisible.onShow(this);
                sPopStackAndRun = null;
            } else {
                super.onBackPressed();
            }
        }

        if (!mPreferences.isBackgroundMusicMuted()) {
            MusicManager.play(this, 1000, R.raw.background_music_geral);
        }

        // The same screen name goes to the Analytics tracker and to the app's StatisticsService.
        // The service call is fire-and-forget, and both of its callbacks ignore the result.
        trackScreen(getAnalyticsScreenName());

        SeiMaisApplication.getInstance()
                .getRetrofit()
                .create(StatisticsService.class)
                .trackScreen(getAnalyticsScreenName(), "android")
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });

        if (mActivityListener != null) {
            mActivityListener.onResume();
        }
    }

    /**
     * Home only in single-module mode. isHomeActivity delegates here, so a subclass can override
     * isHome to mark itself as home.
     */
    public boolean isHome() {
        return isSingleModuleApp();
    }

    /**
     * Each subclass supplies the name that onResume reports to both analytics paths.
     */
    public abstract String getAnalyticsScreenName();

    @Override
    protected void onRestart() {
        super.onRestart();
        setAssetImagesVisibility(true);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        setAssetImagesVisibility(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setAssetImagesVisibility(true);
        // Registering here and unregistering first in onStop means the @Subscribe handlers only
        // fire while the activity is started.
        EventBus.getDefault().register(this);
        activityCounter.addAndGet(1);
    }

    /**
     * Every plain startActivity gets a fade, including those made by the event handlers. The two
     * variants below call super directly so they can use slide animations instead.
     */
    @Override
    public void startActivity(final Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startAnimateActivity(final Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void startBottomActivity(final Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public SeiMaisApi getApi() {
        return mApi;
    }

    /**
     * When offline, a snackbar's retry re-runs this method, so the connectivity check is repeated
     * on each tap until it passes.
     */
    public void startNetworkedActivity(final Intent intent) {
        if (mNetworkUtil.isOnline(false)) {
            startAnimateActivity(intent);
        } else {
            SnackbarUtil.showConnectionNotAvailableWithRetry(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startNetworkedActivity(intent);
                }
            });
        }
    }

    /**
     * The default redirect when the last non-home activity would close. Subclasses may override
     * it.
     */
    protected void handleLastInStack() {
        NavigationManager.openHomeModule(BaseActivity.this);
    }

    /**
     * Adds numRunning across up to 10 running tasks whose top activity belongs to this package. A
     * task holding three of the app's activities gives 3, so the result is false. Any fragment
     * back-stack entry also makes it false, because back would pop the fragment rather than close
     * the activity.
     */
    public boolean isLastInStack() {
        int numActivities = 0;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);

        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (getPackageName().equals(info.topActivity.getPackageName())) {
                numActivities += info.numRunning;
            }
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return false;
        }

        return (numActivities == 1);
    }

    public boolean isHomeActivity() {
        return isHome();
    }

    /**
     * A pending unwind request. It matches by fully qualified class name, so only the exact class
     * stops the unwinding.
     */
    private static class PopStackAndRun {
        private Class mActivityClass;
        private ActivityVisible mActivityVisible;

        PopStackAndRun(Class activityClass, ActivityVisible activityVisible) {
            mActivityClass = activityClass;
            mActivityVisible = activityVisible;
        }

        boolean isSameActivity(BaseActivity baseActivity) {
            return (mActivityClass.getName().equals(baseActivity.getClass().getName()));
        }
    }

    public interface ActivityVisible {
        void onShow(BaseActivity activity);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static PopStackAndRun sPopStackAndRun;

    /**
     * Example: with stack A, B, C, calling backStackUntil(A.class, cb) from C pops C. B resumes
     * and pops. A resumes, matches, runs cb.onShow(A) and clears the request.
     */
    public void backStackUntil(Class activityClass, final ActivityVisible activityVisible) {
        sPopStackAndRun = new PopStackAndRun(activityClass, activityVisible);
        this.onBackPressed();
    }

    /**
     * Returns true whenever a request is pending, whether it ran the callback or popped this
     * activity, so onBackPressed stops there.
     */
    public boolean handlePopStackAndRun() {
        if (sPopStackAndRun == null) {
            return false;
        }

        if (sPopStackAndRun.isSameActivity(this)) {
            sPopStackAndRun.mActivityVisible.onShow(this);
            sPopStackAndRun = null;
        } else {
            super.onBackPressed();
        }

        return true;
    }

    /**
     * Priority order: a pending unwind request, then the listener's veto, then the slide
     * transition and last-in-stack redirect, and finally the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (handlePopStackAndRun()) {
            return;
        }

        if (mActivityListener != null && mActivityListener.onBackPressed()) {
            return;
        }

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        if (isLastInStack() && !isHomeActivity()) {
            handleLastInStack();
        } else {
            super.onBackPressed();
        }
    }

    public void setActivityListener(final ActivityListener listener) {
        this.mActivityListener = listener;
    }


    /**
     * Records the action, then resets preferences and clears push state on the IO scheduler. The
     * callable always returns true, so restartApp also clears the database, WebView cache and
     * cookies before restarting.
     */
    protected void logout(final int activityType) {
        trackUiAction("Logout");

        getCompositeDisposable().add(
                io.reactivex.Observable.fromCallable(() -> {
                    mPreferences.reset();
                    SeiMaisApplication.getInstance().getPushNotificationsUtil().clear();
                    return true;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(done -> {
                            restartApp(done);
                        })
        );
    }

    public void onMissionClick(Mission mission) {
        NavigationManager.openMission(this, mission);
    }

    public void logout() {
        logout(0);
    }

    /**
     * True if the cached bar is showing. Otherwise it reports the fullscreen layout's state, or
     * false when the layout has no fullscreen view.
     */
    public boolean isLoading() {
        if (mCachedLoading != null && mCachedLoading.isLoading()) {
            return true;
        }

        if (mFullscreenLoading == null) {
            return false;
        }

        return mFullscreenLoading.isLoading();

    }

    public void setLoading(boolean isLoading) {
        setLoading(isLoading, false);
    }

    /**
     * With cachedLoading, only the cached bar is driven and the fullscreen one is forced off;
     * nothing happens if there is no cached bar. Without it, hiding while the cached bar is shown
     * hides only that bar. Example: setLoading(true, true) followed by setLoading(false) hides the
     * cached bar and leaves the fullscreen view untouched.
     */
    public void setLoading(boolean isLoading, boolean cachedLoading) {
        if (cachedLoading) {
            if (mCachedLoading == null) {
                return;
            } // no cached loading to handle it

            mCachedLoading.setLoading(isLoading);

            if (mFullscreenLoading != null) {
                mFullscreenLoading.setLoading(false); // can't cache loading
            }

            return;
        }

        if (mCachedLoading != null && mCachedLoading.isLoading() && !isLoading) {
            mCachedLoading.setLoading(isLoading);
            return;
        }

        if (mFullscreenLoading == null) {
            return;
        }

        mFullscreenLoading.setLoading(isLoading);
    }

    /**
     * When the DTO has no milestones, nothing is shown and dismissListener is never called.
     */
    public void handleMilestonesAchieved(DTO dto, DialogInterface.OnDismissListener dismissListener) {
        if (dto.getMilestones() == null) {
            return;
        }
        handleMilestonesAchieved(dto.getMilestones(), null, dismissListener);
    }

    public void handleMilestonesAchieved(ArrayList<Milestone> milestones, DialogInterface.OnDismissListener dismissListener) {
        if (milestones == null) {
            return;
        }

        handleMilestonesAchieved(milestones, null, dismissListener);
    }

    /**
     * Removes and shows the head of the list, so the caller's list is emptied. Each dismiss
     * recurses on the rest and carries forward the first non-null MissionStepCompleted. Example:
     * [m1 without a step, m2 with step s] shows m1, then m2, then opens mission s and calls
     * dismissListener with a null dialog. An empty list on the first call invokes the listener at
     * once.
     */
    private void handleMilestonesAchieved(final ArrayList<Milestone> milestones,
                                          final MissionStepCompleted missionStepCompleted,
                                          final DialogInterface.OnDismissListener dismissListener) {
        if (milestones.isEmpty()) {
            if (missionStepCompleted != null) {
                NavigationManager.openMission(this, missionStepCompleted);
            }
            if (dismissListener != null) {
                dismissListener.onDismiss(null);
            }
            return;
        }

        DialogManager dialogManager = new DialogManager(this);
        final Milestone milestone = milestones.remove(0);

        if (milestone.getBadge() != null) {
            dialogManager.showBadgeDialog(milestone.getBadge(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handleMilestonesAchieved(milestones,
                            missionStepCompleted == null ? milestone.getMissionStepCompleted() : missionStepCompleted, dismissListener);
                }
            }, 0);
        } else {
            dialogManager.showMilestoneDialog(milestone.getName(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handleMilestonesAchieved(milestones,
                            missionStepCompleted == null ? milestone.getMissionStepCompleted() : missionStepCompleted, dismissListener);
                }
            }, 0);
        }
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so no event handler runs once the activity stops.
        EventBus.getDefault().unregister(this);
        super.onStop();
        setAssetImagesVisibility(false);

        final int counter = activityCounter.decrementAndGet();

        // At zero the pause is not immediate. After 100 ms on the main looper the counter is read
        // again, so an activity that starts within that window keeps the music playing.
        if (counter == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityCounter.get() == 0) {
                        MusicManager.pause(1);
                    }
                }
            }, 100);
        }
    }

    public void trackAction(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("name", action);
        Map<String, String> map = new HitBuilders.EventBuilder()
                .setCategory("action")
                .setAction(action)
                .build();

        // The tracker arrives asynchronously from the application. The hit is sent on the main
        // thread once it is emitted.
        getCompositeDisposable().add(
                ((SeiMaisApplication) getApplication())
                        .getTracker()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tracker -> {
                            tracker.send(map);
                        }));
    }

    protected void trackUiAction(String action) {
        Map<String, String> map = new HitBuilders.EventBuilder()
                .setCategory("ui-action")
                .setAction(action)
                .build();

        getCompositeDisposable().add(
                ((SeiMaisApplication) getApplication())
                        .getTracker()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tracker -> {
                            tracker.send(map);
                        }));
    }

    protected void trackScreen(String name) {
        // setScreenName stays on the tracker, so this hit and later hits from the same tracker
        // carry the name.
        Map<String, String> map = new HitBuilders.EventBuilder().build();

        getCompositeDisposable().add(
                ((SeiMaisApplication) getApplication())
                        .getTracker()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tracker -> {
                            tracker.setScreenName(name);
                            tracker.send(map);
                        })
        );
    }

    /**
     * Any auth error reported on the bus logs out, which clears local data and restarts the app.
     */
    @Subscribe
    public void onMessageEvent(ErrorAuthEvent event) {
        logout();
    }

    /**
     * Clears the stored asset state so the landing screen fetches the assets again.
     * setAssetImagesVisibility posts this event once for each image that fails to load.
     */
    @Subscribe
    public void onMessageEvent(RequireAssetsUpdate event) {
        SeiMaisApplication.getInstance().getAssetsPreferences().reset();
        finish();
        startActivity(LandingActivity.getIntent(BaseActivity.this));
    }

    @Subscribe
    public void onMessageEvent(RestartRequiredEvent event) {
        finish();
        startActivity(LandingActivity.getIntent(BaseActivity.this));
    }

    /**
     * The registration screen is started before this activity finishes.
     */
    @Subscribe
    public void onMessageEvent(ExtraRegisterRequiedEvent event) {
        startActivity(new Intent(this, ExtraRegisterActivity.class));
        finish();
    }


    /**
     * Only the challenged and answered types show a prompt, and any other type is ignored. Each
     * prompt opens its matching battles list with the event's token, but only when the dialog
     * emits true.
     */
    @Subscribe
    public void onMessageEvent(BattleNotificationEvent event) {
        if (event.getType() == Battle.BATTLE_NOTIFICATION_TYPE_CHALLENGED) {
            getCompositeDisposable().add(
                    PopupMessage.showInfoDialog(this,
                            getString(R.string.you_have_been_challenged),
                            getString(R.string.see),
                            getString(R.string.see_later))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(done -> {
                                if (!done) {
                                    return;
                                }

                                NavigationManager.openBattlesList(this, BattleItem.LIST_TYPE_NEED_ACCEPT, event.getBattleToken());
                            })
            );
        } else if (event.getType() == Battle.BATTLE_NOTIFICATION_TYPE_ANSWERED) {
            getCompositeDisposable().add(
                    PopupMessage.showInfoDialog(this,
                            getString(R.string.your_battle_has_answer),
                            getString(R.string.see),
                            getString(R.string.see_later))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(done -> {
                                if (!done) {
                                    return;
                                }

                                NavigationManager.openBattlesList(this, BattleItem.LIST_TYPE_FINISHED, event.getBattleToken());
                            })
            );
        }
    }

    /**
     * Whatever value the dialog emits, the task is moved to the background and the process is
     * killed, so the app cannot continue.
     */
    @Subscribe
    public void onMessageEvent(ContainerDisabledEvent event) {
        getCompositeDisposable().add(
                PopupMessage.showErrorDialog(BaseActivity.this, event.message, getString(R.string.exit))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(done -> {
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        })
        );
    }
    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }
}
