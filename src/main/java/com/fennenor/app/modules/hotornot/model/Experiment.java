/*
 * Gson-mapped experiment record: the JSON "token" field fills id, and the other fields map by
 * their own names.
 */
package com.fennenor.app.modules.hotornot.model;

import com.google.gson.annotations.SerializedName;

public class Experiment {
    @SerializedName("token")
    public String id;
    public String title;
    public String description;
    public String photo_url;
    public String start_date;
    public String end_date;
    public int status;
}
