/*
 * Gson-mapped home payload holding the user's info plus separate lists of open and closed
 * experiments, read from snake_case JSON keys.
 */
package com.fennenor.app.modules.hotornot.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HotOrNotHome {
    @SerializedName("user_info")
    public HotOrNotInfo userInfo;

    @SerializedName("open_experiments")
    public ArrayList<Experiment> openExperiments;

    @SerializedName("closed_experiments")
    public ArrayList<Experiment> closedExperiments;
}
