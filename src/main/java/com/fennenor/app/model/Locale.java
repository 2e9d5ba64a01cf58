/*
 * A language entry with a code and display name. The constructor sets only the code, so the name
 * stays null unless a "name" key fills it.
 */
package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

public class Locale {

    @SerializedName("code")
    private String mCode;
    @SerializedName("name")
    private String mName;

    public Locale(final String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }
}
