/*
 * A team with id and name; toString yields only the name.
 */
package com.fennenor.app.model;

public class Team {

    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
