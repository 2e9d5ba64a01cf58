/*
 * Wires ContainersListFragment to its layout: it puts the grid into the list field and makes the
 * close button call close(), and unbind undoes both steps.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;

public class ContainersListFragment_ViewBinding implements Unbinder {
  private ContainersListFragment target;

  private View closeButtonView;

  public ContainersListFragment_ViewBinding(final ContainersListFragment target,
      View source) {
    this.target = target;

    View view;
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", GridView.class);
    // The required lookup throws if the layout has no close_button, so a missing view fails at
    // bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'close'");
    closeButtonView = view;
    // The debouncing listener ignores quick repeat taps, so a double tap does not pop the back
    // stack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ContainersListFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
