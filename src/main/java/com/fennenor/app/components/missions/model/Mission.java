package com.fennenor.app.components.missions.model;

import com.google.gson.annotations.SerializedName;

/**
 * A mission of the container; its token identifies it to the missions web package.
 */
public class Mission {
    @SerializedName("token")
    private String id;
    private String title;
    private String description;
    @SerializedName("photo_url")
    private String photoUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
