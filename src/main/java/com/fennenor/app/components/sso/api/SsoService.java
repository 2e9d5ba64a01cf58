/*
 * Posts the SSO token as the token query parameter to user/sso/login, answered with a login DTO.
 */
package com.fennenor.app.components.sso.api;

import com.fennenor.app.rest.dto.LoginResponseDTO;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SsoService {

    @POST("user/sso/login")
    Call<LoginResponseDTO> login(@Query("token") String token);
}
