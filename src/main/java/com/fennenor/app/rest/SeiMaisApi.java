/*
 * Retrofit interface whose void methods each send an asynchronous POST and deliver the parsed
 * response to the final callback argument. @Field values go form-encoded in the body, which needs
 * @FormUrlEncoded, while @Query values go in the URL. Methods taking the app's Callback or
 * CachedCallback get screen-alive checks and global error events. Those taking a bare
 * retrofit.Callback receive the raw result.
 */
package com.fennenor.app.rest;

import com.fennenor.app.rest.dto.BattlePushPreferenceResponseDTO;
import com.fennenor.app.rest.dto.BattleStatusResponse;
import com.fennenor.app.rest.dto.CoinsBalanceResponseDTO;
import com.fennenor.app.rest.dto.EmptyResponse;
import com.fennenor.app.rest.dto.ExtraRegisterInfoResponse;
import com.fennenor.app.rest.dto.LoginResponseDTO;
import com.fennenor.app.rest.dto.NotificationsFeedResponse;
import com.fennenor.app.rest.dto.ResetPasswordResponseDTO;
import com.fennenor.app.rest.dto.SimpleRegisterResponseDTO;
import com.fennenor.app.rest.dto.ValuesResponseDTO;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SeiMaisApi {

    // Authentication

    @FormUrlEncoded
    @POST("/user/simple_register")
    void simpleRegister(
        @Field("accept") Boolean acceptTerms,
        @Field("username") String email,
        @Field("password") String password,
        @Field("deviceid") String deviceId,
        @Field("name") String name,
        @Field("company_id") String companyId,
        Callback<SimpleRegisterResponseDTO> callback);


    /**
     * Same endpoint as the overload above but without the company_id field.
     */
    @FormUrlEncoded
    @POST("/user/simple_register")
    void simpleRegister(
        @Field("accept") Boolean acceptTerms,
        @Field("username") String email,
        @Field("password") String password,
        @Field("deviceid") String deviceId,
        @Field("name") String name,
        Callback<SimpleRegisterResponseDTO> callback);


    @FormUrlEncoded
    @POST("/user/login")
    void login(
        @Field("username") String username,
        @Field("password") String password,
        Callback<LoginResponseDTO> callback);

    /**
     * Posts to the same login path as login, sending only a token field instead of username and
     * password.
     */
    @FormUrlEncoded
    @POST("/user/login")
    void recoverPassword(
        @Field("token") String token,
        Callback<LoginResponseDTO> callback);

    /**
     * The email travels as a URL query parameter even though the method is POST.
     */
    @POST("/user/reset_password")
    void resetPassword(
        @Query("email") String email,
        Callback<ResetPasswordResponseDTO> callback);


    // Extra Register

    @POST("/user/extra-register-info")
    void getExtraRegisterInfo(
        retrofit.Callback<ExtraRegisterInfoResponse> callback);

    /**
     * Validate and submit share this path. Validate sends no parameters, while submit adds team,
     * groups and accept as query parameters.
     */
    @POST("/user/extra-register")
    void validateExtraRegisterInfo(
        Callback<EmptyResponse> callback);

    @POST("/user/extra-register")
    void submitExtraRegisterInfo(
        @Query("team") String team,
        @Query("groups") String groups,
        @Query("accept") Boolean acceptTerms,
        Callback<EmptyResponse> callback);


    // Notifications

    @POST("/notifications/unread/get")
    void getUnreadNotificationsCount(
        CachedCallback<NotificationsFeedResponse> callback);

    /**
     * Shares its response type with the unread-count call but uses the non-caching Callback, so
     * nothing is saved locally.
     */
    @POST("/notifications/put")
    void resetUnreadNotifications(
        Callback<NotificationsFeedResponse> callback);

    // Coins Balance

    @POST("/coins/balance")
    void getCoinsBalance(
        CachedCallback<CoinsBalanceResponseDTO> callback);


    // App Customization

    @POST("/app_customization/values")
    void listColors(
            @Query("density") Float density,
            retrofit.Callback<ValuesResponseDTO> callback);

    // Battle
    @POST("/battle/push/preference")
    void battlePushPreference(
        CachedCallback<BattlePushPreferenceResponseDTO> callback);

    /**
     * The battle token goes in the query string. The bare retrofit.Callback means no screen check
     * or global error event applies.
     */
    @POST("/battle/status")
    void getBattleStatus(
            @Query("battle_token") String battleToken,
            retrofit.Callback<BattleStatusResponse> callback);


}
