/*
 * Models the reply to a password reset request, which carries only a header and milestones.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public class ResetPasswordResponseDTO implements DTO {

    private Response response;

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    // region DTO overrides

    @Override
    public boolean isSuccessful() {
        // Strict test: the status must be exactly "ok". Unlike HeaderDTO.isSuccessful, a zero code
        // alone does not count.
        return response.header != null && response.header.status.equals("ok");
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    // endregion

    private class Response {

        public Header header;
        private ArrayList<Milestone> milestones;

    }

    private class Header extends HeaderDTO {}

}
