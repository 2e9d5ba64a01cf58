/*
 * Reads a response whose results field is a single integer, exposed as the unread count.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public class NotificationsFeedResponse implements DTO {

    private Response response;

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    // region DTO overrides

    @Override
    public boolean isSuccessful() {
        // Code 0 counts as success even when the status is not "ok".
        return response.header.isSuccessful();
    }

    public int getErrorCode() {
        return response.header.code;
    }

    // endregion

    public int getUnread() {
        // results is an int, so a missing value reads as 0 rather than null and cannot be told
        // apart from zero unread items.
        return response.results;
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    private class Response {

        public HeaderDTO header;
        public ArrayList<Milestone> milestones;
        public int results;

    }

}
