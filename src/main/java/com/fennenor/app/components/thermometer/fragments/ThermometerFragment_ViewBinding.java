/*
 * Connects ThermometerFragment's web view field to the layout's webview view and clears it again.
 * The constructor fails if that view is missing or has the wrong type. unbind works once; a second
 * call throws IllegalStateException.
 */
package com.fennenor.app.components.thermometer.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.Html5Webview;

public class ThermometerFragment_ViewBinding implements Unbinder {
  private ThermometerFragment target;

  public ThermometerFragment_ViewBinding(ThermometerFragment target, View source) {
    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", Html5Webview.class);
  }

  @Override
  public void unbind() {
    ThermometerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
