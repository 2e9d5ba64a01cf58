/*
 * Header fields shared by responses: a numeric code, a status string and a description.
 */
package com.fennenor.app.rest.dto;

public class HeaderDTO {

    protected int code;
    protected String status;
    protected String description;

    public boolean isSuccessful() {
        // Succeeds on status "ok" or on code 0. A header whose code key is missing leaves the int
        // at 0, so it also counts as success.
        return "ok".equals(status) || (code == 0);
    }

    public int getCode() {
        return code;
    }

    public boolean requiresLogin() {
        // True only for code 3.
        return code == 3;
    }

    public String getDescription() {
        return description;
    }

}
