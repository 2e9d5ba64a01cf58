/*
 * Runs the login screen. A fullscreen splash logo fades in when the window first gets focus, then
 * the app goes straight home if an auth token is stored; otherwise the logo slides onto the
 * landing fragment's logo and login is shown. Email login, registration, SSO web login, terms and
 * pending-validation fragments are swapped into one container through loadFragment, driven by the
 * fragment callbacks implemented here. Successful login, skip and auto-login all end in goToHome.
 * goToHome may first validate extra registration, then fetches the user's groups off the main
 * thread for push topics, starts the home activity and finishes.
 */
package com.fennenor.app.activities;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennenor.app.BuildConfig;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.api.response.GroupsResponse;
import com.fennenor.app.api.services.UsersService;
import com.fennenor.app.components.sso.fragments.SsoAuthWebviewFragment;
import com.fennenor.app.components.sso.vm.SsoAuthViewModel;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.fragments.LoginEmailFragment;
import com.fennenor.app.fragments.LoginLandingFragment;
import com.fennenor.app.fragments.RegisterFragment;
import com.fennenor.app.fragments.RegistrationPendingValidationFragment;
import com.fennenor.app.fragments.WebsiteFragment;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.boardGames.model.BoardGamesPushMessageEvent;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.rest.ApiErrors;
import com.fennenor.app.rest.Callback;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.rest.dto.EmptyResponse;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.Constants;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;
import com.fennenor.app.util.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements
		LoginLandingFragment.OnFragmentInteractionListener,
		RegisterFragment.OnFragmentInteractionListener,
		LoginEmailFragment.OnFragmentInteractionListener,
		RegistrationPendingValidationFragment.OnFragmentInteractionListener{

	/**
	 * Milliseconds the fully faded-in splash logo stays on screen before choosing between home and
	 * login.
	 */
	private static final long SPLASH_DISPLAY_LENGTH = 1000;
	private LoginLandingFragment mLoginFragment;

	/**
	 * Keys of the extras written by getIntent and read back in onCreate.
	 */
	private static final String ARG_EMAIL = "LandingActivity:ARG_EMAIL";
	private static final String ARG_REGISTERED = "LandingActivity:ARG_REGISTERED";
	private static final String ARG_EXTRAS_COMPLETED = "LandingActivity:ARG_EXTRAS_COMPLETED";

	/**
	 * Email from the launch intent. It prefills the login and register fragments; when it is null,
	 * the automatic jump to email login or registration after the splash does not happen.
	 */
	private String mDefaultEmail;

	@BindView(R.id.iv_background)
	ImageView mIvBackground;
	/**
	 * Read from a float resource in onCreate and shrunk in onWindowFocusChanged so that the scaled
	 * logo plus two large margins fits the screen width.
	 */
	private float mSplashLogoScale;
	private float mLargeMarginSize;
	/**
	 * Stays 0 until the first focus change computes the logo's vertically centred top; a non-zero
	 * value makes later focus changes skip the splash setup.
	 */
	private int mImageMiddlePosition;

	@BindView(R.id.splashLogo)
	ImageView splashLogo;

    @BindView(R.id.container)
    FrameLayout container;

    /**
     * With a default email present and SSO off, true sends the user to email login after the
     * splash, false to registration.
     */
    private boolean mRegistered;
    /**
     * Only created when the SSO feature is enabled; it stays null otherwise.
     */
    private SsoAuthViewModel mSsoViewModel;

    /**
     * The optional bundle is merged after the email and registered flags, so a key it shares with
     * them overwrites that value; getTaskStackBuilder later reads its "type" entry.
     */
    public static Intent getIntent(Context context, boolean registered, String email, Optional<Bundle> extras) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ARG_EMAIL, email);
        intent.putExtra(ARG_REGISTERED, registered);
        if(!extras.isEmpty()) intent.putExtras(extras.get());
        return intent;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(ViewUtil.getFullscreenFlags());
        // The status and navigation bar backgrounds are excluded so that the system bars do not
        // fade along with the content during activity transitions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Transition transition = new Fade();
			transition.excludeTarget(android.R.id.statusBarBackground, true);
			transition.excludeTarget(android.R.id.navigationBarBackground, true);
			getWindow().setExitTransition(transition);
			getWindow().setEnterTransition(transition);
		}

		setContentView(R.layout.activity_login); // Set Layout
		ButterKnife.bind(this); // Bind View

		// The observers use this activity as lifecycle owner, so they only deliver while it is
		// started. A completed SSO flow pops the web fragment through onBackPressed, and an SSO
		// login response joins the same onLoginComplete path as email login.
		if (mPreferences.getFeatures().isSsoEnabled()){
			mSsoViewModel = ViewModelProviders.of(this).get(SsoAuthViewModel.class);
			mSsoViewModel.getError().observe(this,  error -> {
				PopupMessage.showErrorDialog(this, error.getMessage());
			});

			mSsoViewModel.getCompleted().observe(this, popBack -> {
				onBackPressed();
			});

			mSsoViewModel.getLoading().observe(this, this::setLoading);

			mSsoViewModel.getLoginResponse().observe(this, loginResponseDTO -> {
				onLoginComplete();
			});

			mSsoViewModel.getLoginErrorResponse().observe(this, responseDTO -> {
				// Only an unknown account and a wrong password show a dialog. Any other login error
				// code is not reported here.
				if (responseDTO.getErrorCode() == ApiErrors.ERROR_INEXISTENT_ACCOUNT){
					PopupMessage.showErrorDialog(this, getString(R.string.account_not_found));
				} else if (responseDTO.getErrorCode() == ApiErrors.ERROR_WRONG_PASSWORD){
					PopupMessage.showErrorDialog(this, getString(R.string.wrong_password));
				}
			});
		}

		mDefaultEmail = getIntent().getStringExtra(ARG_EMAIL);
		mRegistered = getIntent().getBooleanExtra(ARG_REGISTERED, false);

		// Reapplies the fullscreen flags on every layout pass of the container, not only once at
		// start.
		container.getViewTreeObserver().addOnGlobalLayoutListener(this::fullscreen);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// The scale is a plain float resource, so it is read through TypedValue.getFloat with
		// references resolved rather than through getDimension.
		TypedValue typedValue = new TypedValue();
		getResources().getValue(R.dimen.splash_scale_animation, typedValue, true);
		mSplashLogoScale = typedValue.getFloat();

		mLargeMarginSize = getResources().getDimension(R.dimen.margin_large);

		// After recreation the FragmentManager already holds the landing fragment under this tag,
		// so it is reused instead of creating a second copy.
		mLoginFragment = (LoginLandingFragment) getSupportFragmentManager().findFragmentByTag("LoginLandingFragment");
		if (mLoginFragment == null){
			mLoginFragment = LoginLandingFragment.newInstance();
		}

		// As root fragment it is not put on the back stack and gets no slide animation, so
		// pressing back from the landing screen leaves the activity.
		loadFragment(mLoginFragment, "LoginLandingFragment", true);

	}

	/**
	 * Called by the layout listener and at the start of every loadFragment.
	 */
	public void fullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(ViewUtil.getFullscreenFlags());
    }

	/**
	 * Runs when no auth token is stored after the splash, or when the fade-in is cancelled. It
	 * shows the login container, then moves the splash logo to the landing fragment's logo centre
	 * over 600 ms and, at the end, hides the splash logo and shows the fragment's own logo. With a
	 * pending password recovery, the recovery email screen is pushed first and no further
	 * automatic navigation follows.
	 */
	public void hideSplash() {

        showLogin();

        // The target Y position and the setLogoVisible call both come from the landing fragment
        // that onCreate added under this tag.
        LoginLandingFragment loginLandingFragment = (LoginLandingFragment) getSupportFragmentManager().findFragmentByTag("LoginLandingFragment");

		if(!mPreferences.getRecoverPassword().isEmpty()){

			loadFragment(LoginEmailFragment.newInstanceForRecoverPassword(mPreferences.getRecoverPassword().get()), "LoginEmailFragment", false);

			// Stops any running animation and resets the alpha so the move starts from a fully
			// visible logo.
			splashLogo.clearAnimation();

			splashLogo.setAlpha(1.0f);
			splashLogo.animate().setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

                    splashLogo.setVisibility(View.GONE);

					loginLandingFragment.setLogoVisible(true);

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			}).setInterpolator(new AccelerateInterpolator()).y(loginLandingFragment.getLogoCenterYPosition()).setDuration(600).start();

			return;
		}

		splashLogo.clearAnimation();
		
		splashLogo.setAlpha(1.0f);
		splashLogo.animate().setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

                splashLogo.setVisibility(View.GONE);

				loginLandingFragment.setLogoVisible(true);

				if(mPreferences.getFeatures().isSsoEnabled()){
					onLoginWithSsoSamlClick();
				} else {
					if (mDefaultEmail == null) return;

					if (mRegistered) {
						onLoginWithEmailClick();
					} else {
						onRegisterWithEmailClick();
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).setInterpolator(new AccelerateInterpolator()).y(loginLandingFragment.getLogoCenterYPosition()).setDuration(600).start();
		
	}

	/**
	 * The splash starts here rather than in onCreate because the logo's measured width and height
	 * are only known after layout; the mImageMiddlePosition check limits this to the first call.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

        View decorView = getWindow().getDecorView();
        if (hasFocus) {
            decorView.setSystemUiVisibility(ViewUtil.getFullscreenFlags());
        }

		if (mImageMiddlePosition != 0) return;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Example: margins of 32 px, scale 1.5 and a 400 px logo on a 600 px wide screen give 64 +
		// 600 = 664 > 600, so the scale becomes (600 - 64) / 400 = 1.34.
		if (mLargeMarginSize*2 + mSplashLogoScale * splashLogo.getWidth() > displaymetrics.widthPixels) {
			mSplashLogoScale = (displaymetrics.widthPixels - mLargeMarginSize*2) / splashLogo.getWidth();
		}

	    // Example: a 1920 px tall screen and a 200 px logo give 960 - 100 = 860 px as the logo's
	    // top.
	    mImageMiddlePosition = displaymetrics.heightPixels / 2 - splashLogo.getHeight() / 2;

        // Fading out the container and hiding the landing logo leaves the splash logo as the only
        // thing visible while it fades in.
        container.animate().alpha(0.0f);
        mLoginFragment.setLogoVisible(false);

		splashLogo.clearAnimation();
		splashLogo.setAlpha(0.0f);
		// The 2600 ms fade-in plus the SPLASH_DISPLAY_LENGTH delay puts the home or login decision
		// about 3.6 s after first focus. A cancelled fade skips both the delay and the token check
		// and goes straight to hideSplash.
		splashLogo.animate().alpha(1.0f).setDuration(2600).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The Handler is bound to the looper of the thread running the animator callback,
                // so the delayed decision runs on the UI thread.
                new Handler().postDelayed(() -> {

                if (mPreferences.hasAuthToken()) {
                    goToHome();

                } else {
                    hideSplash();
                }

                }, SPLASH_DISPLAY_LENGTH);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                hideSplash();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The delayed splash callback can arrive after the activity is finishing or destroyed, and
     * then nothing is shown. isDestroyed needs API 17, hence the version check.
     */
    private void showLogin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && isDestroyed()) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        // FORCE_REGULAR_LOGIN opens email login, FORCE_REGISTRATION opens registration, and any
        // other value just shows the landing fragment.
        int loginOption = getIntent().getIntExtra(Constants.ARG_LOGIN_OPTIONS, 0);

        if (loginOption == Constants.FORCE_REGULAR_LOGIN) {
            onLoginWithEmailClick();

        } else if (loginOption == Constants.FORCE_REGISTRATION) {
            onRegisterWithEmailClick();
        }

        // Fades back in the container that onWindowFocusChanged faded out when the splash began.
        container.animate().alpha(1.0f);
    }

    @Override
    public void showLogo() {

        loadAssetImages();
    }

    @Override
    public void hideLogo() {
    }

    /**
     * Non-root fragments go on the back stack with slide animations, so back reverses the step;
     * the tag lets later lookups find the fragment. commitAllowingStateLoss lets the commit run
     * even after state has been saved, and the transaction is dropped if the activity is finishing
     * or destroyed.
     */
    private void loadFragment(final BaseFragment targetFragment, final String tag, boolean rootFragment) {
        fullscreen();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (!rootFragment) {
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }

        fragmentTransaction.replace(R.id.container, targetFragment, tag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && isDestroyed()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Clears the stored assets, preferences container, colours and asset cache before
     * NavigationManager restarts the app.
     */
    @Override
    public void onSwitchAccountClick() {
        SeiMaisApplication.getInstance().getAppAssetsManager().unlink();
        SeiMaisApplication.getInstance().getAppPreferences().resetContainer();
        SeiMaisApplication.getInstance().getAppColorsManager().clear();
        SeiMaisApplication.getInstance().getAssetsPreferences().clearAssetsCache(this);
        NavigationManager.restart(this);

    }

    @Override
	public void onRegisterWithEmailClick() {
		loadFragment(RegisterFragment.newInstance(mDefaultEmail), "RegisterFragment", false);
	}

	@Override
	public void onLoginWithEmailClick() {
		loadFragment(LoginEmailFragment.newInstance(mDefaultEmail), "LoginEmailFragment", false);
	}

	@Override
	public void onLoginWithSsoSamlClick() {
		loadFragment(SsoAuthWebviewFragment.newInstance(getString(R.string.login_with_sso), true), "SsoAuthWebviewFragment", false);
	}

	/**
	 * goToHome runs on the main thread only after the subject from
	 * afterUserAccountUpdateObservable emits; the wait itself runs on the io scheduler.
	 */
	@Override
	public void onLoginComplete() {

		trackAction("Login with Email");

		if (BuildConfig.DEBUG_TOASTS) Toast.makeText(this, "Logged In!", Toast.LENGTH_SHORT).show();

        afterUserAccountUpdateObservable().
            subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(success -> goToHome());
	}

    /**
     * Builds a Home then BoardGames stack only when the extras hold a "type" string, isValidType
     * accepts the parsed number and the BoardGames feature is on. For example "3" is parsed to 3
     * and then checked. Every other case returns an empty Optional, and the caller then starts
     * Home alone.
     */
    private Optional<TaskStackBuilder> getTaskStackBuilder(Optional<Bundle> extras) {

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this)
            .addNextIntent(NavigationManager.getIntent(this, HomeWebActivity.class, HomeWebActivity.TAB_ONE));

        if(extras.isEmpty()) {
            return new Optional<>(null);
        }
        if(!extras.get().containsKey("type")) {
            return new Optional<>(null);
        }
        int type = Integer.parseInt(extras.get().getString("type", "0"));
        FeaturesPreferences features = SeiMaisApplication.getInstance().getAppPreferences().getFeatures();
        if(BoardGamesPushMessageEvent.isValidType(type)) {
            if (!features.hasFeature(FeaturesPreferences.Feature.BoardGames)) return new Optional<>(null);

            taskStackBuilder.addNextIntent(NavigationManager.getIntent(this, BoardGamesActivity.class,
             BoardGamesActivity.TAB_PLAY));
            return new Optional<>(taskStackBuilder);
        } else {
            return new Optional<>(null);
        }
    }

    /**
     * Fetches the user's groups synchronously on the io scheduler. An IO exception or an
     * unsuccessful response yields false and skips the push setup. The boolean is not used by the
     * subscriber, so home opens and this activity finishes either way. The disposable is added to
     * the activity's composite disposable.
     */
    private void navigateHome() {
        Disposable navigateHome = Observable.fromCallable(() -> {
            UsersService usersService = SeiMaisApplication.getInstance().getRetrofit().create(UsersService.class);

            Call<GroupsResponse> call = usersService.getUserGroups();

            Response<GroupsResponse> response;
            try {
                response = call.execute();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (!response.isSuccessful()) return false;

            // init() drops every stored topic when the version changed, so it runs before the
            // user's groups are added.
            SeiMaisApplication.getInstance().getPushNotificationsUtil().init();

            SeiMaisApplication.getInstance().getPushNotificationsUtil().subscribe(
                response.body().getResults()
            );

            return true;
        })
        .subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(b -> {
			Optional<TaskStackBuilder> taskStackBuilder = getTaskStackBuilder(new Optional<>(getIntent().getExtras()));
			if (taskStackBuilder.isEmpty()) {
				startActivity(NavigationManager.getIntent(this, HomeWebActivity.class, HomeWebActivity.TAB_ONE));
			} else {
				taskStackBuilder.get().startActivities();
			}

			// Finishing removes login from the task, so back from home does not return here.
			finish();
		});
        getCompositeDisposable().add(navigateHome);

    }

	/**
	 * Without either extra-register feature, it goes straight to navigateHome. Otherwise the
	 * server validates first: success navigates home, the extra-register-required error opens
	 * ExtraRegisterActivity and finishes, and any other error or network failure only clears
	 * loading and leaves the user on this screen.
	 */
	protected void goToHome() {

		boolean extraRegisterRequired = mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.GroupsExtraRegisterRequired) ||
										mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.TeamsExtraRegisterRequired);

		if (!extraRegisterRequired) {
			navigateHome();
            return;
        }

        setLoading(true);
        mApi.validateExtraRegisterInfo(new Callback<EmptyResponse>(this) {
            @Override
            public void onSuccess(EmptyResponse commonResponseDTO) throws IllegalStateException {
                setLoading(false);

                navigateHome();
            }

            @Override
            public void onError(EmptyResponse commonResponseDTO) throws IllegalStateException {
                setLoading(false);

                // The user still has to complete the extra registration.
                if (commonResponseDTO.getHeader().getCode() == ApiErrors.ERROR_EXTRA_REGISTER_REQUIRED) {

                    startAnimateActivity(new Intent(LoginActivity.this, ExtraRegisterActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(RetrofitError retrofitError) throws IllegalStateException {
                setLoading(false);
            }

        });
    }

	/**
	 * Takes the same goToHome path as a login, but without waiting for the features update.
	 */
	@Override
	public void onSkipRegistration() {

		trackAction("Enter without login");

        if (BuildConfig.DEBUG_TOASTS) Toast.makeText(this, "Logged In!", Toast.LENGTH_SHORT).show();


        goToHome();
    }

    /**
     * Auto-login is controlled by a boolean resource. When it is on and an extra-register feature
     * is set, ExtraRegisterActivity opens directly with no server validation; when it is on and
     * neither feature is set, the flow continues like onLoginComplete. When it is off, the pending
     * validation screen is pushed.
     */
    @Override
	public void onRegisterComplete() {

		trackAction("User registered");

		if (getResources().getBoolean(R.bool.enable_auto_login_after_registration)) {

			if (mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.GroupsExtraRegisterRequired) || mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.TeamsExtraRegisterRequired)) {

				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				startActivity(new Intent(this, ExtraRegisterActivity.class));
				finish();
				return;
			}

            if (BuildConfig.DEBUG_TOASTS) Toast.makeText(this, "Logged In!", Toast.LENGTH_SHORT).show();

            afterUserAccountUpdateObservable().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(success -> goToHome());

            return;
		}

        loadFragment(RegistrationPendingValidationFragment.newInstance(), "RegistrationPendingValidationFragment", false);
	}

    /**
     * The listener reports this activity's finishing state to the app-level callback; the
     * milestone hook does nothing here.
     */
    private PublishSubject<Boolean> afterUserAccountUpdateObservable() {
        ApiCallback.InteractionListener interactionListener = new ApiCallback.InteractionListener() {
            @Override
            public boolean isFinishing() {
                return LoginActivity.this.isFinishing();
            }

            @Override
            public void handleMilestonesAchieved(DTO dto, DialogInterface.OnDismissListener onDismissListener) {

            }
        };
        return SeiMaisApplication.getInstance().getFeaturesUpdatedObservable(interactionListener);
    }

	/**
	 * PDF URLs go to whichever app handles ACTION_VIEW. Any other URL opens inside a
	 * WebsiteFragment on the back stack.
	 */
	@Override
	public void onTermsAndConditionsClick(String url) {

		if (FileUtil.isPdfUrl(url)){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
		} else {
			loadFragment(WebsiteFragment.newInstance(getString(R.string.terms_and_conditions), url, true), "WebsiteFragment", false);
		}
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Login Screen";
	}

	@Override
	public boolean isHome() {
		return true;
	}

	@Override
	public boolean isHomeActivity() {
		return true;
	}
}
