/*
 * Reports a screen by POST to statistics/track with both values as query parameters; Void means no
 * body is parsed.
 */
package com.fennenor.app.api.services;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StatisticsService {

    @POST("statistics/track")
    public Call<Void> trackScreen(
            @Query("screen_id") String screenId,
            @Query("environment") String environment);

}
