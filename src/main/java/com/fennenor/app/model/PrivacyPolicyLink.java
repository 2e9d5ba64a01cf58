/*
 * A named link to a privacy-policy page.
 */
package com.fennenor.app.model;

public class PrivacyPolicyLink {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
