/*
 * Paged counterpart of BaseObjectWrapper. Its BasePagerResponse extends Pager, so results come
 * back as a list of T alongside the header and milestones.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;
import com.fennenor.app.rest.Pager;

import java.util.ArrayList;

public abstract class BasePagerWrapper<T> implements DTO {

    protected BasePagerResponse<T> response;

    @Override
    public boolean isSuccessful() {
        return response.header != null && response.header.status.equals("ok");
    }

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    public ArrayList<T> getResults() {
        // results is inherited from Pager, not declared in this file.
        return response.results;
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    /**
     * Adds the header and milestones keys to Pager's own fields, so one JSON object binds onto a
     * single instance.
     */
    public static class BasePagerResponse<T> extends Pager<T> {

        public HeaderDTO header;
        public ArrayList<Milestone> milestones;

    }

}
