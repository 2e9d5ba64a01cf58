/*
 * Requests user/groups by a POST with no parameters, parsed as GroupsResponse.
 */
package com.fennenor.app.api.services;

import com.fennenor.app.api.response.GroupsResponse;

import retrofit2.Call;
import retrofit2.http.POST;

public interface UsersService {

    @POST("user/groups")
    Call<GroupsResponse> getUserGroups();

}
