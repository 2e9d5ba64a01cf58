/*
 * Base list adapter whose subclasses must also report a total result count.
 */
package com.fennenor.app.ui.adapter;

import android.widget.BaseAdapter;

public abstract class PaginatableAdapter extends BaseAdapter {
    public abstract int getTotalResults();
}
