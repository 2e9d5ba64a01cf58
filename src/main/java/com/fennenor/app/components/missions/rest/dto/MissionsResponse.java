/*
 * A typed wrapper for the missions/list answer, whose wrapped object is a list of Mission.
 */
package com.fennenor.app.components.missions.rest.dto;

import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.rest.dto.BaseObjectWrapper;

import java.util.ArrayList;

public class MissionsResponse extends BaseObjectWrapper<ArrayList<Mission>> {
}
