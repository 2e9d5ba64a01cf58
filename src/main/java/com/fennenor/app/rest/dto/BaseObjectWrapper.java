/*
 * Base class for responses whose results payload is a single object of type T. It holds one
 * BaseResponse and answers the DTO contract from that response's header and milestones.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public abstract class BaseObjectWrapper<T> implements DTO {

    protected BaseResponse<T> response;

    @Override
    public boolean isSuccessful() {
        // Success needs a non-null header whose status is exactly "ok"; a zero code alone does not
        // count.
        return response.header != null && response.header.status.equals("ok");
    }

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    public T getResults() {
        return response.results;
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

}
