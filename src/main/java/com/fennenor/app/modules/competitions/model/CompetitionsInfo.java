/*
 * Plain holder for wins and total values, kept as strings.
 */
package com.fennenor.app.modules.competitions.model;

public class CompetitionsInfo {

    public CompetitionsInfo() {}

    public String wins;
    public String total;
}
