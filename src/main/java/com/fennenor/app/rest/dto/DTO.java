/*
 * Common contract for response types: a success test, the parsed header, and any milestones
 * attached.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public interface DTO {

    boolean isSuccessful();

    HeaderDTO getHeader();

    ArrayList<Milestone> getMilestones();

}
