/*
 * Plain holder for two user info values, both kept as strings.
 */
package com.fennenor.app.modules.hotornot.model;

public class HotOrNotInfo {
    public String comparisons;
    public String points;
}
