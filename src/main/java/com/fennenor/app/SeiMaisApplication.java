/*
 * Builds, in a fixed order at start-up, the preference stores, managers and HTTP clients that the
 * rest of the app reaches through getInstance. Two API stacks, Retrofit 2 and a Retrofit 1
 * RestAdapter, share one base URL. Per-call download services use the same base URL. All of them
 * read the tokens from AppPreferences at request time, so a stored token change applies to the
 * next request. getFeaturesUpdatedObservable refreshes the container features and signals through
 * a subject once they are stored.
 */
package com.fennenor.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.api.services.ContainerService;
import com.fennenor.app.api.services.FileDownloadService;
import com.fennenor.app.components.deepLinks.factories.DeepLinkFactory;
import com.fennenor.app.components.translations.manager.TranslationsManager;
import com.fennenor.app.db.ApiDbHelper;
import com.fennenor.app.manager.AppAssetsManager;
import com.fennenor.app.manager.AppColorsManager;
import com.fennenor.app.manager.FileDownloadManager;
import com.fennenor.app.manager.ScreenManager;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.manager.WebPackageManager;
import com.fennenor.app.rest.SeiMaisApi;
import com.fennenor.app.rest.dto.ContainerFeaturesResponse;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.AssetsPreferences;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.PushNotificationsUtil;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's single instance of every manager, preference store and API client. Both API clients
 * send the stored container and auth tokens, and their answers arrive on the main thread.
 */
public class SeiMaisApplication extends Application {

    /**
     * The base URL of the backend: the system property of this name when set, else the
     * api_base_url string resource.
     */
    public static final String BASE_URL_PROPERTY = "fennenor.api.url";
    /**
     * These header names are shared by both HTTP stacks, so each stack sends the tokens under the
     * same keys.
     */
    public static final String HEADER_CONTAINER_TOKEN = "X-Container-Token";
    public static final String HEADER_AUTH_TOKEN = "X-Auth-Token";

    /**
     * Set at the start of onCreate and null before that, so getFileDownloadService and other
     * static callers must only run after the application is created.
     */
    private static SeiMaisApplication sInstance;

    /**
     * Posts each callback to the main looper's queue instead of running it inline, so answers
     * reach the UI thread after the current main-thread work finishes.
     */
    private final Executor mMainThreadExecutor = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    private String mBaseUrl;
    private AppPreferences mAppPreferences;
    private AssetsPreferences mAssetsPreferences;
    private ColorUtil mColorUtil;
    private ScreenManager mScreenManager;
    private AppAssetsManager mAppAssetsManager;
    private WebPackageManager mWebPackageManager;
    private SidebarManager mSidebarManager;
    private ApiDbHelper mApiDbHelper;
    private DeepLinkFactory mDeepLinkFactory;
    private TranslationsManager mTranslationsManager;
    private PushNotificationsUtil mPushNotificationsUtil;
    private SeiMaisApi mApi;
    private Retrofit mRetrofit;
    private Tracker mTracker;

    public static SeiMaisApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // The resource value is only the fallback; a system property of this name, when set,
        // replaces it entirely.
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, getString(R.string.api_base_url));
        // Retrofit 2 rejects a base URL without a trailing slash, so one is appended when missing:
        // a value ending in /api becomes /api/, and /api/ stays as it is.
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";

        // Preferences are created before any HTTP client because both interceptors read the tokens
        // from mAppPreferences on every request.
        mAppPreferences = new AppPreferences(this);
        mAssetsPreferences = new AssetsPreferences(this);
        mColorUtil = new ColorUtil(this);
        mScreenManager = new ScreenManager((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        mApiDbHelper = new ApiDbHelper(this);
        mDeepLinkFactory = new DeepLinkFactory();
        mTracker = new Tracker();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(newHttpClient(null))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .callbackExecutor(mMainThreadExecutor)
                .build();
        // The Retrofit 1 endpoint drops the slash added above because its method paths begin with
        // one, so /api/ becomes /api and a path /x is sent to /api/x rather than /api//x.
        mApi = new RestAdapter.Builder()
                .setEndpoint(mBaseUrl.substring(0, mBaseUrl.length() - 1))
                .setClient(new UrlConnectionClient())
                .setConverter(new GsonConverter(new Gson()))
                .setRequestInterceptor(request -> {
                    // The container token is added to every request. The auth token is added only
                    // when one is stored, so a request made before login carries the container
                    // token alone.
                    request.addHeader(HEADER_CONTAINER_TOKEN, mAppPreferences.getContainerToken());
                    if (mAppPreferences.hasAuthToken()) {
                        request.addHeader(HEADER_AUTH_TOKEN, mAppPreferences.getAuthToken());
                    }
                })
                .setExecutors(Executors.newCachedThreadPool(), mMainThreadExecutor)
                .build()
                .create(SeiMaisApi.class);

        // This must follow the assignment of sInstance, mBaseUrl and mAppPreferences, because the
        // static getFileDownloadService reads all three through getInstance.
        FileDownloadManager fileDownloadManager = new FileDownloadManager(mAppPreferences, getFileDownloadService(null));
        // Managers are built in dependency order: the assets manager needs the download manager,
        // and the web package manager needs the assets manager.
        mAppAssetsManager = new AppAssetsManager(getFilesDir().getAbsolutePath(), mAssetsPreferences, mScreenManager, fileDownloadManager);
        mWebPackageManager = new WebPackageManager(mAppAssetsManager, mAppPreferences, mColorUtil);
        mSidebarManager = new SidebarManager(mApi, mApiDbHelper);

        mTranslationsManager = new TranslationsManager(mAppPreferences);
        mTranslationsManager.init(this);

        // Firebase is initialised only when no FirebaseApp is registered yet. fromResource gives
        // null when the needed resource values are missing, and initialisation is then skipped.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseOptions options = FirebaseOptions.fromResource(this);
            if (options != null) {
                FirebaseApp.initializeApp(this, options);
            }
        }
        mPushNotificationsUtil = new PushNotificationsUtil(BuildConfig.VERSION_NAME, mAppPreferences, FirebaseMessaging.getInstance());
    }

    /**
     * An OkHttp client that adds the stored tokens to every request, and If-None-Match when an
     * etag is given.
     */
    private OkHttpClient newHttpClient(String etag) {
        // Each call builds a new client whose interceptor reads the tokens at request time. header
        // replaces any value of the same name that the request already carries.
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder()
                    .header(HEADER_CONTAINER_TOKEN, mAppPreferences.getContainerToken());
            if (mAppPreferences.hasAuthToken()) {
                request.header(HEADER_AUTH_TOKEN, mAppPreferences.getAuthToken());
            }
            // With an etag, the server can answer 304 Not Modified when the file is unchanged,
            // instead of sending it again.
            if (etag != null) {
                request.header("If-None-Match", etag);
            }
            return chain.proceed(request.build());
        }).build();
    }

    /**
     * A download service whose requests carry If-None-Match with the given etag; null sends none.
     */
    public static FileDownloadService getFileDownloadService(String etag) {
        // A fresh Retrofit is built on each call because the etag is fixed inside the client's
        // interceptor. With no converter factory, the service is limited to Retrofit's built-in
        // body types such as ResponseBody.
        SeiMaisApplication app = getInstance();
        return new Retrofit.Builder()
                .baseUrl(app.mBaseUrl)
                .client(app.newHttpClient(etag))
                .callbackExecutor(app.mMainThreadExecutor)
                .build()
                .create(FileDownloadService.class);
    }

    /**
     * Asks container/features, stores the features, then emits once the answer has been applied.
     */
    public PublishSubject<Boolean> getFeaturesUpdatedObservable(ApiCallback.InteractionListener listener) {
        // A PublishSubject only hands items to observers already subscribed. The answer is posted
        // to the main thread, so a main-thread caller that subscribes right after this returns is
        // in time.
        PublishSubject<Boolean> subject = PublishSubject.create();
        getRetrofit().create(ContainerService.class).getContainerFeatures()
                .enqueue(new ApiCallback<ContainerFeaturesResponse>(listener, null) {
                    @Override
                    public void onSuccess(ContainerFeaturesResponse response) throws IllegalStateException {
                        // Features are stored before the subject emits, so an observer reacting to
                        // true reads the updated values.
                        mAppPreferences.getFeatures().update(response.getResults());
                        // Only a successful answer emits here; this code gives the subject no item
                        // when the request fails.
                        subject.onNext(true);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        return subject;
    }

    public Observable<Tracker> getTracker() {
        // Wraps the one tracker built in onCreate; each subscriber receives it once, and then the
        // stream completes.
        return Observable.just(mTracker);
    }

    public String getContainerToken() {
        return mAppPreferences.getContainerToken();
    }

    public SeiMaisApi getApi() {
        return mApi;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public AppPreferences getAppPreferences() {
        return mAppPreferences;
    }

    public AssetsPreferences getAssetsPreferences() {
        return mAssetsPreferences;
    }

    public ColorUtil getColorUtil() {
        return mColorUtil;
    }

    public AppColorsManager getAppColorsManager() {
        return AppColorsManager.getInstance(this);
    }

    public ScreenManager getScreenManager() {
        return mScreenManager;
    }

    public AppAssetsManager getAppAssetsManager() {
        return mAppAssetsManager;
    }

    public WebPackageManager getWebPackageManager() {
        return mWebPackageManager;
    }

    public SidebarManager getSidebarManager() {
        return mSidebarManager;
    }

    public ApiDbHelper getApiDbHelper() {
        return mApiDbHelper;
    }

    public DeepLinkFactory getDeepLinkFactory() {
        return mDeepLinkFactory;
    }

    public TranslationsManager getTranslationsManager() {
        return mTranslationsManager;
    }

    public PushNotificationsUtil getPushNotificationsUtil() {
        return mPushNotificationsUtil;
    }
}
