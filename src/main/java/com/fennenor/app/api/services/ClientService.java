/*
 * POSTs to client/settings, with client_id sent as a URL query parameter rather than in a body.
 */
package com.fennenor.app.api.services;

import com.fennenor.app.api.response.ClientSettingsResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ClientService {

    @POST("client/settings")
    Call<ClientSettingsResponse> getClientSettings(@Query("client_id") String clientId);

}
