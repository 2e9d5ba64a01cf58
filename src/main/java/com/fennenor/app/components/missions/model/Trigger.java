package com.fennenor.app.components.missions.model;

import com.google.gson.annotations.SerializedName;

/**
 * What completed a mission step: the mission it belongs to.
 */
public class Trigger {
    @SerializedName("mission_token")
    private String missionId;

    public String getMissionId() {
        return missionId;
    }
}
