/*
 * Reads a response holding one flag, receive_pushes, and exposes it together with the raw envelope
 * and the DTO contract.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public class BattlePushPreferenceResponseDTO implements DTO {

    private Response response;

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    public boolean receivePushes() {
        // The outer class may read the inner class's private field directly; callers outside this
        // class get the same value through isReceive_pushes.
        return response.results.receive_pushes;
    }

    public Response getResponse() {
        return response;
    }

    // region DTO overrides

    @Override
    public boolean isSuccessful() {
        // Delegates to HeaderDTO.isSuccessful, so a header with code 0 counts as success even when
        // its status is not "ok".
        return response.header != null && response.header.isSuccessful();
    }

    public int getErrorCode() {
        // Reads the header directly, so a header must have been received.
        return response.header.code;
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    // endregion

    private class Response {
        public HeaderDTO header;
        public ArrayList<Milestone> milestones;
        public Result results;
    }

    public class Result {
        private boolean receive_pushes;

        public boolean isReceive_pushes() {
            return receive_pushes;
        }

    }

}
