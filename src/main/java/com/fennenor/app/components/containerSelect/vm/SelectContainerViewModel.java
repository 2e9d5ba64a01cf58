/*
 * Holds the state of a container picker screen as lazily created LiveData and drives two Retrofit
 * calls: client settings on init and available containers for an email. A search that returns
 * exactly one container is applied at once through setContainer. setContainer wipes local data and
 * preferences on an IO thread before it publishes the container on the main thread. Any other
 * result goes to getResponse so the user can choose. Several callbacks write straight to mUxData,
 * mError, mResponse, mContainer and mContainerToken, so the screen must call the matching getters
 * first to create them.
 */
package com.fennenor.app.components.containerSelect.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.api.model.ClientSettings;
import com.fennenor.app.api.model.Container;
import com.fennenor.app.api.model.LoadingData;
import com.fennenor.app.api.response.AvailableContainersResponse;
import com.fennenor.app.api.response.ClientSettingsResponse;
import com.fennenor.app.api.services.ClientService;
import com.fennenor.app.api.services.ContainerService;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.Optional;
import com.google.android.gms.common.util.ArrayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SelectContainerViewModel extends ViewModel {

    private MutableLiveData<AvailableContainersResponse> mResponse;
    private MutableLiveData<LoadingData> mUxData;
    private MutableLiveData<Container> mContainer;
    private MutableLiveData<ClientSettings> mClientSettings;
    private MutableLiveData<String> mContainerToken;


    private ApiCallback.InteractionListener mListener;
    /**
     * Email last searched for. init resets it to null, and the next getSelectedEmail call rebuilds
     * it as an empty Optional.
     */
    private Optional<String> mSelectedEmail;

    private MutableLiveData<Throwable> mError;

    public MutableLiveData<Throwable> getError() {
        if (mError == null)
            mError = new MutableLiveData<>();

        return mError;
    }


    public MutableLiveData<Container> getSelectedContainer() {

        if (mContainer == null) {
            mContainer = new MutableLiveData<>();
        }

        return mContainer;
    }


    public Optional<String> getSelectedEmail() {

        if (mSelectedEmail == null)
            mSelectedEmail = new Optional<>(null);

        return mSelectedEmail;
    }

    /**
     * The reset runs off the main thread because it clears the database and preferences. The
     * container is published only after that work returns, so observers see it only once the
     * stored token, name and slogan belong to it.
     */
    public void setContainer(Container container) {
        Observable.fromCallable(() -> {
            SeiMaisApplication.getInstance().getApiDbHelper().clear();
            SeiMaisApplication.getInstance().getPushNotificationsUtil().clear();
            AppPreferences prefs = SeiMaisApplication.getInstance().getAppPreferences();
            // The resets run before the three setters so the new token, name and slogan are the
            // last values written.
            prefs.resetContainer();
            prefs.reset();
            prefs.setContainerToken(container.getSessionToken());
            prefs.setContainerName(container.getName());
            prefs.setContainerSlogan(container.getSlogan());
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(result -> {
                    // Uses mContainer directly, so getSelectedContainer must have been called
                    // before this callback fires.
                    mContainer.setValue(container);
                });
    }

    /**
     * Starts with a fresh LoadingData so searchForContainers can call getValue().setLoading
     * without getting a null value.
     */
    public MutableLiveData<LoadingData> getUxData() {
        if (mUxData == null) {
            mUxData = new MutableLiveData<>();
            mUxData.setValue(new LoadingData());
        }
        return mUxData;
    }


    public MutableLiveData<AvailableContainersResponse> getResponse() {

        if (mResponse == null) {
            mResponse = new MutableLiveData<>();
        }

        return mResponse;
    }


    /**
     * Stores the listener that both API callbacks share and clears the remembered email. When
     * features contains the lowercased Lean feature name, it returns before fetching client
     * settings, so this call leaves getClientSettings without a value.
     */
    public void init(ApiCallback.InteractionListener listener, String[] features) {

        mListener = listener;

        mSelectedEmail = null;

        if (ArrayUtils.contains(features, FeaturesPreferences.Feature.Lean.name().toLowerCase())) {
            return;
        }

        ApiCallback<ClientSettingsResponse> clientSettingsCallback = new ApiCallback<ClientSettingsResponse>(mListener, null) {
            @Override
            public void onError(Throwable e) throws IllegalStateException {
                super.onError(e);
                // Goes through getError so the error LiveData exists even if the screen never
                // asked for it.
                getError().setValue(e);
            }

            @Override
            public void onSuccess(ClientSettingsResponse clientSettingsResponse) throws IllegalStateException {
                getClientSettings().setValue(clientSettingsResponse.getResults());
            }

            @Override
            public void onComplete() {
            }
        };

        SeiMaisApplication.getInstance().getRetrofit()
                .create(ClientService.class)
                .getClientSettings("1")
                .enqueue(clientSettingsCallback);
    }

    public MutableLiveData<String> getContainerToken() {
        if (mContainerToken == null)
            mContainerToken = new MutableLiveData<>();
        return mContainerToken;
    }

    /**
     * getUxData, getError and getResponse must have been called first, because this method and its
     * callback use those fields directly. Features are sent comma-joined, so {"lean","goals"}
     * becomes "lean,goals".
     */
    public void searchForContainers(String email, String[] features) {

        mSelectedEmail = new Optional<>(email);

        // Loading is switched on here and switched off again in both onError and onSuccess.
        mUxData.setValue(mUxData.getValue().setLoading(true));

        ApiCallback<AvailableContainersResponse> callback = new ApiCallback<AvailableContainersResponse>(mListener, null) {

            @Override
            public void onError(Throwable e) throws IllegalStateException {

                super.onError(e);

                mError.setValue(e);
                mUxData.setValue(mUxData.getValue().setLoading(false));
            }

            @Override
            public void onSuccess(AvailableContainersResponse availableContainersResponse) throws IllegalStateException {


                mUxData.setValue(mUxData.getValue().setLoading(false));


                // Exactly one result skips the choice list and is selected directly. Zero or
                // several results are published to mResponse for the screen to handle.
                if (availableContainersResponse.getResults().size() == 1) {
                    // it has only access to one container
                    setContainer(availableContainersResponse.getResults().get(0));
                } else {
                    mResponse.setValue(availableContainersResponse);
                }
            }

            @Override
            public void onComplete() {
            }
        };

        SeiMaisApplication.getInstance().getRetrofit()
                .create(ContainerService.class)
                .getAvailableContainers(email, TextUtils.join(",", features), "1")
                .enqueue(callback);
    }

    public MutableLiveData<ClientSettings> getClientSettings() {
        if (mClientSettings == null)
            mClientSettings = new MutableLiveData<>();
        return mClientSettings;
    }

    /**
     * getContainerToken must have been called first, since mContainerToken is only created there.
     */
    public void updateContainerToken(String token) {
        mContainerToken.setValue(token);
    }
}
