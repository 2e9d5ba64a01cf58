/*
 * Binds MissionsActivity's list and empty views by id to its annotated fields, and nulls them
 * again on unbind.
 */
package com.fennenor.app.components.missions.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.ui.viewgroup.RoundedLinearLayout;

public class MissionsActivity_ViewBinding implements Unbinder {
    private MissionsActivity target;

    @UiThread
    public MissionsActivity_ViewBinding(MissionsActivity target) {
        // Uses the window's decor view as the root for the id lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MissionsActivity_ViewBinding(MissionsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has a different type.
        target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
        target.mEmptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmptyText'", RoundedLinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MissionsActivity target = this.target;
        // Calling unbind twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mEmptyText = null;
    }
}
