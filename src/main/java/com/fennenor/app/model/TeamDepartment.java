/*
 * A department with id, name and its teams; toString yields only the name.
 */
package com.fennenor.app.model;

import java.util.ArrayList;

public class TeamDepartment {
    public int id;
    public String name;

    public ArrayList<Team> teams;

    @Override
    public String toString() {
        return name;
    }
}
