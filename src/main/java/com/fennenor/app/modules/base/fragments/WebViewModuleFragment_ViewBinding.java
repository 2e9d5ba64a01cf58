package com.fennenor.app.modules.base.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.Html5Webview;

/**
 * Binds the module's web view by id and clears it on unbind; every module fragment uses it.
 */
public class WebViewModuleFragment_ViewBinding implements Unbinder {
  private WebViewModuleFragment target;

  public WebViewModuleFragment_ViewBinding(WebViewModuleFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", Html5Webview.class);
  }

  @Override
  public void unbind() {
    WebViewModuleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
