/*
 * Exchanges an SSO token for a login session and exposes the outcome through LiveData holders that
 * are created lazily. login sends the request through a SsoService built from the application's
 * Retrofit instance. A successful body has its features, tokens, name and photo written into
 * AppPreferences before the body is published on the login-response holder. A body flagged
 * unsuccessful goes to the login-error holder, while a missing body or a transport failure goes to
 * the error holder. Observers can subscribe before or after login, because each getter creates its
 * holder on first use.
 */
package com.fennenor.app.components.sso.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.components.sso.api.SsoService;
import com.fennenor.app.rest.dto.LoginResponseDTO;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SsoAuthViewModel extends ViewModel {

    /**
     * Each holder stays null until its getter first runs, so all access, including inside login,
     * goes through the getters.
     */
    private MutableLiveData<LoginResponseDTO> mLoginResponse;
    /**
     * Set to true whenever the server answers, including unsuccessful and empty bodies, but not
     * when the call fails and Retrofit calls onFailure directly.
     */
    private MutableLiveData<Boolean> mCompleted;
    private MutableLiveData<Boolean> mLoading;
    private MutableLiveData<Throwable> mError;
    private MutableLiveData<LoginResponseDTO> mLoginErrorResponse;

    public MutableLiveData<Boolean> getLoading() {
        if (mLoading == null) {
            mLoading = new MutableLiveData<>();
        }

        return mLoading;
    }

    /**
     * setValue must run on the main thread, so callers on other threads cannot use this method.
     */
    public void setLoading(boolean loading) {
        getLoading().setValue(loading);
    }

    public MutableLiveData<Throwable> getError() {
        if (mError == null) {
            mError = new MutableLiveData<>();
        }

        return mError;
    }

    /**
     * Sets loading before the request is sent and completed once it is answered. setValue is called inside the
     * callbacks, which relies on Retrofit delivering them on the main thread.
     */
    public void login(final AppPreferences appPreferences, final String token) {
        getLoading().setValue(true);

        SsoService ssoService = SeiMaisApplication.getInstance().getRetrofit().create(SsoService.class);

        ssoService.login(token).enqueue(new Callback<LoginResponseDTO>() {
            @Override
            public void onResponse(Call<LoginResponseDTO> loginResponseDTOCall, Response<LoginResponseDTO> response) {
                getLoading().setValue(false);
                getCompleted().setValue(true);

                LoginResponseDTO loginResponseDTO = response.body();
                // An HTTP error carries no body and is reported as a failure.
                if (loginResponseDTO == null) {
                    // Routes through onFailure so the error holder receives an HttpException built
                    // from the response; loading was already set false above and stays false.
                    onFailure(loginResponseDTOCall, new retrofit2.HttpException(response));
                    return;
                }
                // A parsed body can still report failure; it goes to the error-response holder and
                // no preference is written.
                if (!loginResponseDTO.isSuccessful()) {
                    getLoginErrorResponse().setValue(loginResponseDTO);
                    return;
                }

                // override current features if they exist
                boolean clearDB = false;
                if (loginResponseDTO.hasFeatures()) {
                    if (appPreferences.getFeatures().update(loginResponseDTO.getFeaturesResults())) {
                        clearDB = true;
                    }
                }

                if (clearDB) {
                    SeiMaisApplication.getInstance().getApiDbHelper().clear();
                }

                // Written on every successful login, whether or not the response carried a feature
                // block.
                appPreferences.getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications, loginResponseDTO.getPreferences().isReceive_battle_notifications());

                appPreferences.setPublicToken(loginResponseDTO.getPublicToken());
                appPreferences.setName(loginResponseDTO.getName());
                appPreferences.setAuthToken(loginResponseDTO.getToken());

                // A null photo keeps any photo URL already stored.
                if (loginResponseDTO.getUserPhoto() != null) {
                    appPreferences.setPhotoUrl(loginResponseDTO.getUserPhoto());
                }

                // Published last, after every preference write, so an observer reacting to it
                // reads the new tokens and name.
                getLoginResponse().setValue(response.body());
            }

            @Override
            public void onFailure(Call<LoginResponseDTO> call, Throwable t) {
                getError().setValue(t);
                getLoading().setValue(false);
            }
        });
    }

    public MutableLiveData<LoginResponseDTO> getLoginResponse() {
        if (mLoginResponse == null) {
            mLoginResponse = new MutableLiveData<>();
        }

        return mLoginResponse;
    }

    public MutableLiveData<Boolean> getCompleted() {
        if (mCompleted == null) {
            mCompleted = new MutableLiveData<>();
        }

        return mCompleted;
    }

    public MutableLiveData<LoginResponseDTO> getLoginErrorResponse() {
        if (mLoginErrorResponse == null) {
            mLoginErrorResponse = new MutableLiveData<>();
        }

        return mLoginErrorResponse;
    }
}
