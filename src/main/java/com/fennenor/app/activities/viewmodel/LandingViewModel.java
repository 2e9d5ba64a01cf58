/*
 * Drives the landing screen's startup sequence and reports each stage through LiveData. init runs
 * first: on an IO thread it looks up the managers, preferences and stored translations ETag, then
 * fetches translations and registers them with Restring. setup then fetches container features,
 * stores them in preferences and applies the UI locale. It then calls updateAppColors, which
 * stores theme colors and updates container images and web packages on a background thread.
 * Progress text goes to getFeedback, the overall outcome to getCompleted, and network failures to
 * getError or getUnknownHostException.
 */
package com.fennenor.app.activities.viewmodel;

import android.content.res.Configuration;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.api.model.Packages;
import com.fennenor.app.api.response.PackagesResponse;
import com.fennenor.app.api.services.ContainerService;
import com.fennenor.app.components.translations.api.TranslationService;
import com.fennenor.app.components.translations.manager.TranslationsManager;
import com.fennenor.app.components.translations.model.TranslationsResponse;
import com.fennenor.app.manager.AppAssetsManager;
import com.fennenor.app.manager.AppColorsManager;
import com.fennenor.app.manager.ScreenManager;
import com.fennenor.app.manager.WebPackageManager;
import com.fennenor.app.rest.BaseCallback;
import com.fennenor.app.rest.dto.ContainerFeaturesResponse;
import com.fennenor.app.rest.dto.ValuesResponseDTO;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.Optional;
import com.ice.restring.Restring;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Response;

public class LandingViewModel extends ViewModel {

    /**
     * Holds one AssetsUpdating instance, which is changed in place and set again so observers are
     * notified of each change.
     */
    private MutableLiveData<AssetsUpdating> mAssetsUpdating;
    private MutableLiveData<String> mFeedback;
    private MutableLiveData<Locale> mLocale;
    private MutableLiveData<Boolean> mTranslationsLoaded;
    private MutableLiveData<RetrofitError> mError;
    /**
     * This field, mPreferences, mWebPackageManager and mScreenManager are assigned only inside
     * init's background callable, so they stay null until that callable has run.
     */
    private AppAssetsManager mAssetsManager;
    /**
     * Holds the assets and packages download started by updateAppColors; onCleared disposes it.
     */
    private CompositeDisposable mPackagesDownloadDisposable;
    private MutableLiveData<UnknownHostException> mUnknownHostException;
    private AppPreferences mPreferences;
    private CompositeDisposable mTranslationsDisposable;
    /**
     * Set by init and passed to the ApiCallback that setup creates.
     */
    private ApiCallback.InteractionListener mListener;
    private WebPackageManager mWebPackageManager;
    private ScreenManager mScreenManager;

    /**
     * Returns null until init has created it; init starts it at false and a usable translations
     * response sets it to true.
     */
    public MutableLiveData<Boolean> getTranslationsLoaded() {
        return mTranslationsLoaded;
    }

    /**
     * Progress flags for the colors and assets stages. The setters are private, so only this view
     * model changes them, and they return this so a change can go straight into setValue.
     */
    public static class AssetsUpdating {
        private boolean assetsCompleted = false;
        private boolean colorsCompleted = false;
        private boolean error = false;

        private AssetsUpdating setAssetsCompleted(boolean assetsCompleted){
            this.assetsCompleted = assetsCompleted;
            return this;
        }

        private AssetsUpdating setColorsCompleted(boolean colorsCompleted){
            this.colorsCompleted = colorsCompleted;
            return this;
        }

        private AssetsUpdating setFailed(){
            this.error = true;
            return this;
        }

        /**
         * Completed means the sequence has ended either way: an error ends it early, otherwise
         * both stages must be done. Example: colors true, assets false and no error gives false;
         * after setFailed it gives true, and isError tells the two endings apart.
         */
        public boolean isCompleted() {
            return this.error || (this.assetsCompleted && this.colorsCompleted);
        }

        public boolean isError() {
            return this.error;
        }
    }


    /**
     * Created lazily with a fresh AssetsUpdating, so the getValue() calls in this class, which
     * chain setFailed onto the result, always receive an instance.
     */
    public MutableLiveData<AssetsUpdating> getCompleted() {
        if (mAssetsUpdating == null) {
            mAssetsUpdating = new MutableLiveData<>();
            mAssetsUpdating.setValue(new AssetsUpdating());
        }
        return mAssetsUpdating;
    }



    /**
     * Starts with an empty string so a new observer receives a value at once. Messages arrive
     * through setValue on the main thread and through postValue from background threads.
     */
    public MutableLiveData<String> getFeedback() {
        if (mFeedback == null) {
            mFeedback = new MutableLiveData<>();
            mFeedback.setValue("");
        }
        return mFeedback;
    }


    /**
     * Has no initial value. It is set only when setup's request fails with UnknownHostException,
     * and in that case getCompleted is not marked failed.
     */
    public MutableLiveData<UnknownHostException> getUnknownHostException() {
        if (mUnknownHostException == null) {
            mUnknownHostException = new MutableLiveData<>();
        }
        return mUnknownHostException;
    }


    public MutableLiveData<Locale> getLocale() {
        if (mLocale == null) {
            mLocale = new MutableLiveData<>();
        }
        return mLocale;
    }


    public boolean isStandAloneApp(){
        return mPreferences.hasHardCodedContainerToken();
    }

    /**
     * Not a pure query. For a standalone app it first copies the hard-coded token into the
     * container token and returns false; otherwise it asks only when no container token is stored.
     */
    public boolean shouldAskForContainer(){
        if(isStandAloneApp()){
            mPreferences.setContainerToken(mPreferences.getHardCodedContainerToken());
            return false;
        }

        return !mPreferences.hasContainerToken();
    }


    /**
     * Enqueues the features request and returns true straight away; the outcome arrives later
     * through the LiveData getters.
     */
    public boolean setup(){
        getFeedback().setValue("Initializing locales...");
        ApiCallback<ContainerFeaturesResponse> callback = new ApiCallback<ContainerFeaturesResponse>(mListener,null) {
            @Override
            public void onSuccess(ContainerFeaturesResponse featuresResponse) throws IllegalStateException {
                // Preference writes, cache clearing and the resource configuration update all run
                // on an IO thread. The resulting locale is then handed to the main thread, which
                // publishes it and starts the colors stage.
                Observable.fromCallable(()->{

                    mPreferences.startSession();
                    mPreferences.setGoogleAnalyticsId(featuresResponse.getResults().configs.gaTrackingId);

                    FeaturesPreferences features = mPreferences.getFeatures();
                    // update reports whether the features changed, and the API database cache is
                    // cleared only in that case.
                    if(features.update(featuresResponse.getResults())){
                        // Clear cache if features changed
                        SeiMaisApplication.getInstance().getApiDbHelper().clear();
                    }
                    mPreferences.setInnovationCyclesEnabled(featuresResponse.getResults().configs.hasInnovationCyclesEnabled());
                    mPreferences.setBackofficeUrl(featuresResponse.getResults().configs.getBackofficeUrl());
                    mPreferences.setSingleModuleApp(featuresResponse.getResults().configs.isSingleModuleApp());
                    mPreferences.setPrivacyPolicyLinks(featuresResponse.getResults().configs.getPrivacyPolicyLinks());
                    mPreferences.setCompanyIdFieldTitle(featuresResponse.getResults().configs.getCompanyIdName());
                    mPreferences.setTermsAndConditionsField(featuresResponse.getResults().configs.getTermsAndConditionsField());
                    // SSO URLs are written only when the features just stored have SSO enabled.
                    if (features.isSsoEnabled()) {
                        mPreferences.setSsoUrls(featuresResponse.getResults().configs.getSsoStartUrl(), featuresResponse.getResults().configs.getSsoEndUrl());
                    }
                    mPreferences.setContainerDomain(featuresResponse.getResults().configs.getContainerDomain());
                    mPreferences.setContainerName(featuresResponse.getResults().configs.getContainerTitle());
                    mPreferences.setContainerSlogan(featuresResponse.getResults().configs.getContainerDescription());
                    mPreferences.updateEnabledCultures(featuresResponse.getResults().configs.getLocales());

                    // Update app locale
                    Configuration config = SeiMaisApplication.getInstance().getResources().getConfiguration();
                    // The UI locale is read back from preferences after the enabled cultures are
                    // updated. It then becomes both the JVM default and the locale of the app
                    // resources.
                    Locale userLocale = SeiMaisApplication.getInstance().getAppPreferences().getUiLocale();
                    Locale.setDefault(userLocale);
                    config.locale = userLocale;
                    SeiMaisApplication.getInstance().getResources().updateConfiguration(config, SeiMaisApplication.getInstance().getResources().getDisplayMetrics());

                    return userLocale;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((userLocale)->{
                    // Notify locale change
                    getLocale().setValue(userLocale);

                    // Start updating colors
                    updateAppColors();
                });
            }

            @Override
            public void onError(ContainerFeaturesResponse response) throws IllegalStateException {
                // A features response that is not a success marks the whole sequence failed.
                getCompleted().setValue(getCompleted().getValue().setFailed());
            }

            // Nothing to do here, because the next stages are chained from onSuccess.
            @Override
            public void onComplete() {}

            @Override
            public void onError(Throwable throwable) throws IllegalStateException {
                // Base handling runs first. An unknown host is then reported on its own LiveData
                // and leaves getCompleted unchanged; any other throwable fails the sequence.
                super.onError(throwable);
                if(throwable instanceof UnknownHostException){
                    getUnknownHostException().setValue((UnknownHostException)throwable);
                } else {
                    getCompleted().setValue(getCompleted().getValue().setFailed());
                }
            }
        };
        // The call is enqueued, so the callbacks above run only after this method has returned.
        SeiMaisApplication.getInstance().getRetrofit().create(ContainerService.class).getContainerFeatures().enqueue(callback);

        return true;
    }

    /**
     * Runs on updateAppColors' background thread and blocks on the network, which is why it uses
     * execute() and postValue. It returns false only when the package list request throws
     * IOException or has no body. A package that fails to download is left uncached and the loop
     * moves on.
     */
    private boolean updatePackages() {
        getFeedback().postValue("Updating packages...");

        FeaturesPreferences features = mPreferences.getFeatures();
        Call<PackagesResponse> packagesCall = SeiMaisApplication.getInstance().getRetrofit().create(ContainerService.class).getPackages("1");

        Response<PackagesResponse> packagesResponse;
        try {
            packagesResponse = packagesCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (packagesResponse.body() == null) {
            return false;
        }
        Packages packages = packagesResponse.body().getResults();
        // This array and the two below are parallel, with 21 entries each matched by index: the
        // feature that gates a package, its version from the response, and the package itself. A
        // null feature means no gate, as for Home, Users and Notifications. Gamelet, Learn and
        // Contests (indexes 5, 13 and 15) are all gated by the Learn feature. Adding or removing a
        // package means changing all three arrays at the same index.
        FeaturesPreferences.Feature[] packageFeaturesName = {
                null,
                FeaturesPreferences.Feature.Goals,
                FeaturesPreferences.Feature.Contribute,
                FeaturesPreferences.Feature.BoardGames,
                FeaturesPreferences.Feature.Exchange,
                FeaturesPreferences.Feature.Learn,
                FeaturesPreferences.Feature.HotOrNot,
                FeaturesPreferences.Feature.Missions,
                FeaturesPreferences.Feature.MyCareer,
                FeaturesPreferences.Feature.Recognition,
                FeaturesPreferences.Feature.Lean,
                FeaturesPreferences.Feature.Innovation,
                FeaturesPreferences.Feature.Evaluation,
                FeaturesPreferences.Feature.Learn,
                FeaturesPreferences.Feature.Competitions,
                FeaturesPreferences.Feature.Learn,
                null,
                FeaturesPreferences.Feature.Thermometer,
                null,
                FeaturesPreferences.Feature.TaskList,
                FeaturesPreferences.Feature.Feedback
        };
        Optional<ValuesResponseDTO.Value>[] packagesVersion = new Optional[]{
                packages.getHome(),
                packages.getGoals(),
                packages.getContribute(),
                packages.getBoardGames(),
                packages.getExchange(),
                packages.getGamelet(),
                packages.getHotOrNot(),
                packages.getMissions(),
                packages.getMyCareer(),
                packages.getRecognition(),
                packages.getLean(),
                packages.getInnovation(),
                packages.getEvaluation(),
                packages.getLearn(),
                packages.getCompetitions(),
                packages.getContests(),
                packages.getUsers(),
                packages.getThermometer(),
                packages.getNotifications(),
                packages.getTaskList(),
                packages.getFeedback()
        };
        Packages.Package[] packagesName = {
                Packages.Package.Home,
                Packages.Package.Goals,
                Packages.Package.Contribute,
                Packages.Package.BoardGames,
                Packages.Package.Exchange,
                Packages.Package.Gamelet,
                Packages.Package.HotOrNot,
                Packages.Package.Missions,
                Packages.Package.MyCareer,
                Packages.Package.Recognition,
                Packages.Package.Lean,
                Packages.Package.Innovation,
                Packages.Package.Evaluation,
                Packages.Package.Learn,
                Packages.Package.Competitions,
                Packages.Package.Contests,
                Packages.Package.Users,
                Packages.Package.Thermometer,
                Packages.Package.Notifications,
                Packages.Package.TaskList,
                Packages.Package.Feedback
        };

        // A package is skipped when the response has no version for it, when its gating feature is
        // off, or when that exact name and version are already cached.
        for (int i = 0; i < packagesVersion.length; ++i) {
            if (packagesVersion[i].isEmpty()) {
                continue;
            }
            if (packageFeaturesName[i] != null && !features.hasFeature(packageFeaturesName[i])) {
                continue;
            }
            final Packages.Package packageName = packagesName[i];
            final String version = packagesVersion[i].get().value;

            if (mWebPackageManager.isCached(packageName.name, version)) {
                continue;
            }

            getFeedback().postValue("Updating module " + packageName.name + ": 0%");

            FileUtil.ProgressUpdate progressUpdate = new FileUtil.ProgressUpdate() {
                @Override
                public void progress(long progress) {
                    // The percentage is progress divided by getSize(), times 100, truncated to
                    // int; for example 512 of 2048 gives 25%.
                    getFeedback().postValue("Updating module " + packageName.name + ": " + (int) (progress * 1.0f / getSize() * 100.0f) + "%");
                }
            };
            // Marked cached only after a successful download, so the isCached check above skips it
            // on later runs while the version stays the same.
            if (mAssetsManager.updatePackageSync(packagesName[i], version, progressUpdate)) {
                mWebPackageManager.setCached(packageName.name, version);
            }
        }

        return true;
    }

    /**
     * Colors stage, called on the main thread from setup's success path. It fetches colors for the
     * screen density and stores each one. It then marks colors done and starts the background
     * assets stage, whose result completes or fails getCompleted.
     */
    private void updateAppColors() {
        getFeedback().setValue("Initializing app theme...");
        SeiMaisApplication.getInstance().getApi().listColors(mScreenManager.getDensity(), new Callback<ValuesResponseDTO>() {
            @Override
            public void success(final ValuesResponseDTO valuesResponseDTO, retrofit.client.Response response) {
                if (!valuesResponseDTO.isSuccessful()) {
                    // When handleError returns true, the error header counts as handled and
                    // getCompleted is left unchanged.
                    if (BaseCallback.handleError(valuesResponseDTO.getHeader())) {
                        return;
                    }

                    getCompleted().setValue(getCompleted().getValue().setFailed());
                } else {
                    try {

                        AppColorsManager appColorsManager = SeiMaisApplication.getInstance().getAppColorsManager();
                        // Any key the manager rejects throws UnknownColorKeyException, which fails
                        // the sequence before the assets stage starts.
                        appColorsManager.update(AppColorsManager.APP_TEXT_COLOR, valuesResponseDTO.getResult().app_text_color);
                        appColorsManager.update(AppColorsManager.BUTTON_BACKGROUND_COLOR, valuesResponseDTO.getResult().button_color);
                        appColorsManager.update(AppColorsManager.BUTTON_TEXT_COLOR, valuesResponseDTO.getResult().button_text_color);
                        appColorsManager.update(AppColorsManager.HEADER_BACKGROUND_COLOR, valuesResponseDTO.getResult().header_color);
                        appColorsManager.update(AppColorsManager.HEADER_TEXT_COLOR, valuesResponseDTO.getResult().header_text_color);
                        appColorsManager.update(AppColorsManager.LIST_COLORS, valuesResponseDTO.getResult().list_colors);
                        appColorsManager.update(AppColorsManager.MENU_BACKGROUND_COLOR, valuesResponseDTO.getResult().menu_color);
                        appColorsManager.update(AppColorsManager.MENU_TEXT_COLOR, valuesResponseDTO.getResult().menu_text_color);
                        appColorsManager.update(AppColorsManager.SPINNER_COLOR, valuesResponseDTO.getResult().spinner_color);

                        AssetsUpdating assetsUpdating = getCompleted().getValue();
                        // assetsCompleted is reset to false so isCompleted stays false until the
                        // background stage below succeeds.
                        assetsUpdating.setAssetsCompleted(false);
                        assetsUpdating.setColorsCompleted(true);
                        getCompleted().setValue(assetsUpdating);

                        // Created for each run and disposed in onCleared, which stops the result
                        // from being delivered to the main thread.
                        mPackagesDownloadDisposable = new CompositeDisposable();

                        // Update images and packages in a background thread
                        Disposable disposableAssets = Observable.fromCallable(() -> {
                            getFeedback().postValue("Updating assets...");
                            // Images are updated before packages; when the images step returns
                            // false, packages are not attempted.
                            if (!mAssetsManager.updateContainerImagesAsync(valuesResponseDTO.getResult().assets_version, SeiMaisApplication.getInstance(), valuesResponseDTO.getResult().getImageUrls())) {
                                return false;
                            }
                            return updatePackages();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((success)->{
                            // The captured instance already has colorsCompleted set to true, so
                            // setting assetsCompleted here makes isCompleted true.
                            if (success) {
                                assetsUpdating.setAssetsCompleted(success);
                                getCompleted().setValue(assetsUpdating);
                            } else {
                                getCompleted().setValue(getCompleted().getValue().setFailed());
                            }
                        });


                        mPackagesDownloadDisposable.add(disposableAssets);
                    } catch (AppColorsManager.UnknownColorKeyException e) {
                        getCompleted().setValue(getCompleted().getValue().setFailed());

                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Transport failures that BaseCallback does not handle are published on getError;
                // getCompleted is not marked failed on this path.
                if (!BaseCallback.handleError(retrofitError)) {
                    getError().setValue(retrofitError);
                }
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (mPackagesDownloadDisposable != null && !mPackagesDownloadDisposable.isDisposed()) {
            mPackagesDownloadDisposable.dispose();
        }

        if (mTranslationsDisposable != null && !mTranslationsDisposable.isDisposed()) {
            mTranslationsDisposable.dispose();
        }
    }



    public MutableLiveData<RetrofitError> getError() {
        if (mError == null) {
            mError = new MutableLiveData<>();
        }
        return mError;
    }


    /**
     * Must be called before the other methods. It creates mTranslationsLoaded, stores the listener
     * for setup and, on an IO thread, assigns the managers and preferences that the rest of the
     * class uses. The stored ETag, or an empty string when none is stored, is then sent with the
     * translations request from the main thread.
     */
    public void init(ApiCallback.InteractionListener listener) {
        mListener = listener;

        mTranslationsLoaded = new MutableLiveData<>();
        mTranslationsLoaded.setValue(false);

        TranslationsManager translationsManager = SeiMaisApplication.getInstance().getTranslationsManager();
        TranslationService translationService = SeiMaisApplication.getInstance().getRetrofit().create(TranslationService.class);

        mTranslationsDisposable = new CompositeDisposable();

        Disposable disposable = Observable.fromCallable(()->{
            mAssetsManager = SeiMaisApplication.getInstance().getAppAssetsManager();
            mWebPackageManager = SeiMaisApplication.getInstance().getWebPackageManager();
            mPreferences = SeiMaisApplication.getInstance().getAppPreferences();
            mScreenManager = SeiMaisApplication.getInstance().getScreenManager();
            return mPreferences.getModuleInstanceStringPreference("translations_etag").isEmpty() ? "" : mPreferences.getModuleInstanceStringPreference("translations_etag").get();
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((etag)->{
        getFeedback().setValue("Updating translations...");
        translationService.getTranslations(
        		"android",
                etag
        ).enqueue(new retrofit2.Callback<TranslationsResponse>() {
            @Override
            public void onResponse(Call<TranslationsResponse> call, Response<TranslationsResponse> response) {
                Optional<Map<String, Map<String, String>>> translations;
                // Any response other than 304 that has no body counts as a failure and is routed
                // to onFailure with a null throwable.
                if (response.code() != 304 && response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                // A 304 means the translations behind the sent ETag are unchanged, so the ones
                // already held by TranslationsManager are reused.
                if (response.code() == 304) {
                    translations = translationsManager.getTranslations();
                } else {
                    translationsManager.setTranslations(response.body().getResults());

                    Optional<String> etagHeader = new Optional<>(response.headers().get("etag"));
                    if (!etagHeader.isEmpty()) {
                        Optional<String> storedEtag;
                        // The W/ prefix of a weak ETag is removed before storing, so W/"x" is
                        // stored as "x" and sent that way on the next request.
                        if (etagHeader.get().startsWith("W/")) {
                            storedEtag = new Optional<>(etagHeader.get().substring(2));
                        } else {
                            storedEtag = etagHeader;
                        }
                        mPreferences.setModuleInstanceStringPreference("translations_etag", storedEtag.get());
                    }
                    translations = new Optional<>(response.body().getResults());
                }
                if (translations.isEmpty()) {
                    // Without translations the startup cannot go on, so this throws out of the
                    // callback instead of marking getCompleted failed.
                    throw new RuntimeException("Unable to run");
                }
                for (Map.Entry<String, Map<String, String>> catMap : translations.get().entrySet()) {
                    String key = catMap.getKey();
                    // A category key is cut at its underscores and only the first part is kept, so
                    // "ab_cd" is registered under "ab"; a key without an underscore is used whole.
                    String[] keySplit = catMap.getKey().split("_");
                    if (keySplit.length > 1) {
                        key = keySplit[0];
                    }
                    for (Map.Entry<String, String> translation : catMap.getValue().entrySet()) {
                        Restring.setString(key, translation.getKey(), translation.getValue());
                    }
                }

                // Set only after every string has been registered with Restring.
                mTranslationsLoaded.setValue(true);
            }

            // Also reached from onResponse with a null throwable; in either case the sequence is
            // marked failed.
            @Override
            public void onFailure(Call<TranslationsResponse> call, Throwable t) {
                // Do not log exception
                getCompleted().setValue(getCompleted().getValue().setFailed());
            }
        });
        });
        // Disposing this stops the subscriber, which sends the translations request, if it has not
        // run yet.
        mTranslationsDisposable.add(disposable);
    }
}
