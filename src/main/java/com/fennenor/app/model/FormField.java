/*
 * A label and its content for one form field, read-only.
 */
package com.fennenor.app.model;

public class FormField {

    private String label;
    private String content;

    public String getLabel() {
        return label;
    }


    public String getContent() {
        return content;
    }
}
