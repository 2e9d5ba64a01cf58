/*
 * Reports whether a purchase request succeeded, along with its error code and milestones.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public class PurchaseGameletResponseDTO implements DTO {

    private Response response;

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    // region DTO overrides

    public int getErrorCode() {
        // Reads the header directly, so call this only when a header was received.
        return response.header.code;
    }

    @Override
    public boolean isSuccessful() {
        // Requires a non-null header whose status is exactly "ok"; code 0 alone does not count.
        return response.header != null && response.header.status.equals("ok");
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    // endregion

    private class Response {
        public Header header;
        public ArrayList<Milestone> milestones;
        public ArrayList<Result> results;
    }

    private class Header extends HeaderDTO {}

    private class Result {
        private int user_id;
        private int gamelet_id;
    }

}
