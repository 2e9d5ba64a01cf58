/*
 * Plain envelope used by BaseObjectWrapper: a header, milestones and a results payload of type T,
 * all read as public fields.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public class BaseResponse<T> {
    public HeaderDTO header;
    public ArrayList<Milestone> milestones;
    public T results;

    public HeaderDTO getHeader() {
        return header;
    }
}
