/*
 * Plain data holder with two public string fields, total and success.
 */
package com.fennenor.app.modules.contribute.model;

public class ContributeInfo {

    public String total;

    public String success;

}
