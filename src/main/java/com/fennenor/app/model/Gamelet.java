package com.fennenor.app.model;

import java.io.Serializable;

/**
 * A learning game, as battles and categories list it.
 */
public class Gamelet implements Serializable {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
