/*
 * A user group with id and name; toString yields only the name.
 */
package com.fennenor.app.model;

public class UserGroup {

    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
