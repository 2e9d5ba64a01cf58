/*
 * Carries the remaining coin balance from an envelope whose header, milestones and result bind to
 * private nested classes.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public class CoinsBalanceResponseDTO implements DTO {

    private Response response;

    // region DTO overrides

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    @Override
    public boolean isSuccessful() {
        // Strict check: only a status of exactly "ok" counts, with no fallback to code 0.
        return response.header.status.equals("ok");
    }

    public int getErrorCode() {
        return response.header.code;
    }

    // endregion

    public int getRemainingCoints() {
        // The balance arrives as a float, and the cast truncates toward zero, so 12.9 becomes 12.
        return (int) response.results.remaining_coins;
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    private class Response {
        public Header header;
        public ArrayList<Milestone> milestones;
        public Result results;
    }

    /**
     * Empty subclass, so the header binds using HeaderDTO's fields unchanged.
     */
    private class Header extends HeaderDTO {}

    private class Result {
        public float remaining_coins;
    }

}
