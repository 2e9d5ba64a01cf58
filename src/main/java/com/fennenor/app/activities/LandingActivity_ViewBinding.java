/*
 * Binds LandingActivity's two ContainerTextView fields to their views by id, and unbind clears
 * them again.
 */
package com.fennenor.app.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.ContainerTextView;

public class LandingActivity_ViewBinding implements Unbinder {
  private LandingActivity target;

  public LandingActivity_ViewBinding(LandingActivity target) {
    // The activity form searches for views from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LandingActivity_ViewBinding(LandingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if either view is missing or has another type.
    target.mPleaseWaitMessage = Utils.findRequiredViewAsType(source, R.id.please_wait_message, "field 'mPleaseWaitMessage'", ContainerTextView.class);
    target.mFeedback = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'mFeedback'", ContainerTextView.class);
  }

  @Override
  public void unbind() {
    LandingActivity target = this.target;
    // A null target marks the bindings as cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPleaseWaitMessage = null;
    target.mFeedback = null;
  }
}
