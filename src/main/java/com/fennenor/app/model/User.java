/*
 * A user whose token and photo can arrive under several field names. Getters pick one value by a
 * fixed order and cache it in the primary field.
 */
package com.fennenor.app.model;

import java.io.Serializable;

public class User implements Serializable {

    private String name;
    private String token;
    private String public_token;
    private String user_photo;
    private String photo_url;
    private String thumb;

    public String getName() {

        if(name == null){
            return "";
        }

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prefers token; otherwise copies public_token into token so later calls return it directly.
     * If both are null, the result is null.
     */
    public String getPublicToken() {

        if (token != null) {
            return token;
        }

        if (public_token != null) {
            token = public_token;
        }

        return token;
    }

    /**
     * Writes token, not public_token, so getPublicToken returns this value first.
     */
    public void setPublic_token(String public_token) {
        this.token = public_token;
    }

    /**
     * Checks user_photo, then thumb, then photo_url. The chosen value is cached in user_photo, so
     * later changes to thumb or photo_url are not seen.
     */
    public String getPhoto_url(){

        if(user_photo != null){
            return user_photo;
        }

        if(thumb != null){
            user_photo = thumb;
            return thumb;
        }

        user_photo = photo_url;

        return user_photo;
    }

    public void setPhoto_url(String photo){
        this.user_photo = photo;
    }
}
