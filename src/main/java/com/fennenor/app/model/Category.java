/*
 * A node in a category tree where each category can carry gamelets and child categories of the
 * same type. It is Serializable so the whole tree can be passed at once.
 */
package com.fennenor.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

    private int id;
    private String name;
    private String thumb;
    private String background;
    private String color;

    private ArrayList<Gamelet> gamelets;
    private ArrayList<Category> categories;

    public String getBackground() {
        return background;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<Gamelet> getGamelets() {
        return gamelets;
    }

    public ArrayList<Category> getCategories(){
        return categories;
    }

    /**
     * True only when the child list exists and has entries. A null list and an empty list both
     * mark the category as a leaf.
     */
    public boolean hasChildCategory(){
        return categories != null && categories.size() != 0;
    }
}
