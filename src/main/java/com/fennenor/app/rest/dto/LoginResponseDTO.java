/*
 * Reads a login response. The header carries the user id, session token and public token; results
 * carry the user's name and photo. The envelope also holds server preferences and optional feature
 * flags, and each getter reads straight through these private nested classes.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;
import com.fennenor.app.model.ServerPreferences;

import java.util.ArrayList;

public class LoginResponseDTO implements DTO {

    private Response response;

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    // region DTO overrides

    @Override
    public boolean isSuccessful() {
        // Uses HeaderDTO.isSuccessful, so code 0 counts as success even without status "ok".
        return response.header.isSuccessful();
    }

    public int getErrorCode() {
        return response.header.code;
    }
    
    // endregion

    public String getToken() {
        return response.header.token;
    }

    public String getUserPhoto() {
        // The name and photo come from the first element of results only, so results must hold at
        // least one entry before either getter is called.
        return response.results.get(0).user_photo;
    }

    public int getUserId() {
        return response.header.user_id;
    }

    public String getName() {
        return response.results.get(0).name;
    }

    public String getPublicToken() {
        return response.header.public_token;
    }

    public ServerPreferences getPreferences() {
        return response.preferences;
    }

    public boolean hasFeatures() {
        // Features may be absent here; getFeaturesResults returns null in that case, so check this
        // first.
        return response.features != null;
    }

    public ContainerFeaturesResponse.FeaturesResults getFeaturesResults() {
        return response.features;
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    private class Response {
        public Header header;
        public ArrayList<Milestone> milestones;
        public ArrayList<Result> results;
        public ServerPreferences preferences;
        public ContainerFeaturesResponse.FeaturesResults features;
    }

    private class Header extends HeaderDTO {
        public int user_id;
        public String token;
        public String public_token;
    }

    private class Result {
        public int id;
        public String name;
        public String user_photo;
    }

}
