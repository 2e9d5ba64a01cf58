/*
 * Plain holder of a result list with offset, total and limit counters; no logic ties them
 * together.
 */
package com.fennenor.app.rest;

import java.util.ArrayList;

public class Pager<T> {

    public int offset;

    public int total;

    public int limit;

    public ArrayList<T> results;
}
