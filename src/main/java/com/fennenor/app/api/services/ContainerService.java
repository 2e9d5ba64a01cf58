package com.fennenor.app.api.services;

import com.fennenor.app.api.response.AvailableContainersResponse;
import com.fennenor.app.api.response.PackagesResponse;
import com.fennenor.app.rest.dto.ContainerFeaturesResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Rest client for services related to containers (the client involved
 * when registering for instance)
 */

public interface ContainerService {

    /**
     * Get available containers (client id's for the given user/email)
     * @param email email address of the user
     * @param feature container feature
     * @return AvailableContainersResponse object
     */
    @POST("containers/available")
    Call<AvailableContainersResponse> getAvailableContainers(
            @Query("email") String email,
            @Query("feature") String feature,
            @Query("client_id") String clientId);

    /**
     * Sends no parameters, so the request has neither query nor body.
     */
    @POST("container/features")
    Call<ContainerFeaturesResponse> getContainerFeatures();

    /**
     * maxMajor is sent as a URL query string; Retrofit omits the parameter entirely when it is
     * null.
     */
    @POST("container/packages")
    Call<PackagesResponse> getPackages(@Query("maxMajor") String maxMajor);

}
