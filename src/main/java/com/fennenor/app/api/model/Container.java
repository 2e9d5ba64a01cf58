/*
 * Describes one container from AvailableContainersResponse, exposed read-only through getters.
 */
package com.fennenor.app.api.model;

import java.util.ArrayList;

public class Container {



    private boolean registered;
    private String photo_url;
    private ArrayList<String> locales;
    private String session_token;
    private String slogan;
    private String name;
    private int user_count;


    /**
     * Java already defaults the boolean to false; this only makes the starting state explicit.
     */
    public Container() {
        this.registered = false;
    }



    public boolean isRegistered() {
        return registered;
    }

    public String getPhotoUrl() {
        return photo_url;
    }

    public ArrayList<String> getLocales() {
        // Created on first call, so callers always get a list, empty when no locales were set, and
        // the same instance afterwards.
        if(this.locales == null) {
            this.locales = new ArrayList<>();
        }
        return locales;
    }

    public String getSessionToken() {
        return session_token;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getName() {
        return name;
    }

    public int getUserCount() {
        return user_count;
    }
}
