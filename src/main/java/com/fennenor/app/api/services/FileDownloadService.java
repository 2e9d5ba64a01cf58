/*
 * Both GET calls take the full URL per call via @Url; one returns an Rx Observable of the raw
 * Response, the other a Call.
 */
package com.fennenor.app.api.services;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface FileDownloadService {

    @GET
    Observable<Response<ResponseBody>> getFileObservable(@Url String fileUrl);

    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

}
