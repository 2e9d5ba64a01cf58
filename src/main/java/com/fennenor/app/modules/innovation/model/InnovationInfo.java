/*
 * Carries a success flag and a total, both as strings.
 */
package com.fennenor.app.modules.innovation.model;

public class InnovationInfo {
    public String success;
    public String total;
}
