/*
 * Pairs a menu title with a drawable resource id. Both values are fixed at construction, and no
 * setters exist.
 */
package com.fennenor.app.model;

public class MenuItem {
    private String title;
    private int drawableResourceId;

    public MenuItem(String title, int drawableResourceId) {
        this.title = title;
        this.drawableResourceId = drawableResourceId;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }
}
