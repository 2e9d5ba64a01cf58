/*
 * Models a response that carries only a header and milestones, with no results payload.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public class EmptyResponse implements DTO {

    private Response response;

    @Override
    public boolean isSuccessful() {
        // Success requires a non-null header with status exactly "ok"; a zero code on its own is
        // not enough.
        return response.header != null && response.header.status.equals("ok");
    }

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    private class Response {

        public Header header;
        /**
         * This field is private, yet it is filled from the JSON along with the header and read by
         * the outer class.
         */
        private ArrayList<Milestone> milestones;

    }

    private class Header extends HeaderDTO {}

}
