/*
 * A Retrofit 2 call that posts to missions/list and is answered with a MissionsResponse list of
 * missions.
 */
package com.fennenor.app.components.missions.api;

import com.fennenor.app.components.missions.rest.dto.MissionsResponse;

import retrofit2.Call;
import retrofit2.http.POST;

public interface MissionsService {

    @POST("missions/list")
    Call<MissionsResponse> getMissions();
}
