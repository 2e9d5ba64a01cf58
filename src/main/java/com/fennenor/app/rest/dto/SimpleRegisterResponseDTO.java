/*
 * Reads a registration response. The header supplies the new user's id, token and public token.
 * The results bundle a profile, a badge, server preferences and optional feature flags. Each
 * getter walks the private nested classes directly and returns whatever the JSON bound there.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Badge;
import com.fennenor.app.model.Milestone;
import com.fennenor.app.model.ServerPreferences;

import java.util.ArrayList;

public class SimpleRegisterResponseDTO implements DTO {

    // region DTO overrides

    @Override
    public boolean isSuccessful() {
        // Code 0 counts as success as well as a status of "ok".
        return response.header.isSuccessful();
    }

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    public int getErrorCode() {
        return response.header.code;
    }

    // endregion

    private Response response;

    public String getToken() {
        return response.header.token;
    }

    public String getPublicToken() {
        return response.header.public_token;
    }

    public int getUserId() {
        return response.header.user_id;
    }

    public Badge getBadgeResults() {
        return response.results.badge_results;
    }

    public String getName() {
        // getName reads through profile, so profile must be present. getProfile returns the whole
        // profile, including id and thumb.
        return response.results.profile.name;
    }

    public Profile getProfile() {
        return response.results.profile;
    }

    public ServerPreferences getPreferences() {
        return response.results.preferences;
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    public boolean hasFeatures() {
        // Here the features sit inside results, whereas LoginResponseDTO keeps them at the top
        // level of the envelope.
        return response.results.features != null;
    }

    public ContainerFeaturesResponse.FeaturesResults getFeaturesResults() {
        return response.results.features;
    }

    private class Response {
        public Header header;
        public ArrayList<Milestone> milestones;
        public Result results;
    }

    private class Header extends HeaderDTO {
        /**
         * These private fields still bind from the JSON and are read by the outer class's getters.
         */
        private int user_id;
        private String token;
        private String public_token;
    }

    private class Result {
        public ContainerFeaturesResponse.FeaturesResults features;
        private Badge badge_results;
        private ServerPreferences preferences;
        private Profile profile;
    }

    /**
     * Public so that getProfile can hand it to callers outside this class.
     */
    public class Profile {
        public int id;
        public String name;
        public String thumb;
    }

}
