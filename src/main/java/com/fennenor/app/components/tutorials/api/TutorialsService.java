/*
 * Retrofit API that declares a single call for fetching a tutorial.
 */
package com.fennenor.app.components.tutorials.api;

import com.fennenor.app.components.tutorials.model.TutorialsResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TutorialsService {
    /**
     * Both arguments go into the URL query string; the POST sends no request body.
     */
    @POST("tutorial/tutorial/get")
    Call<TutorialsResponse> getTutorial(@Query("module_key") String moduleKey, @Query("platform") String platform);
}
