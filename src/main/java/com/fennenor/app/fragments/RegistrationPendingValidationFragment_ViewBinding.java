/*
 * Binds only the back view of a RegistrationPendingValidationFragment to its onBackClick method,
 * through a debouncing listener. unbind removes that listener, and because target is cleared, a
 * second unbind throws IllegalStateException.
 */
package com.fennenor.app.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;

public class RegistrationPendingValidationFragment_ViewBinding implements Unbinder {
  private RegistrationPendingValidationFragment target;

  private View view2131363137;

  public RegistrationPendingValidationFragment_ViewBinding(final RegistrationPendingValidationFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view2131363137 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Checks and clears the field directly; no view fields on the fragment are reset here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131363137.setOnClickListener(null);
    view2131363137 = null;
  }
}
