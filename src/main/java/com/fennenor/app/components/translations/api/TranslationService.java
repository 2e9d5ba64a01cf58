/*
 * Declares the Retrofit POST call that lists translations, sending the environment and an etag as
 * query parameters.
 */
package com.fennenor.app.components.translations.api;

import com.fennenor.app.components.translations.model.TranslationsResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TranslationService {

    @POST("translations/list")
    Call<TranslationsResponse> getTranslations(@Query("environment") String env, @Query("etag") String etag);

}
