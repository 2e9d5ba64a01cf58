/*
 * Fills the four view fields of WebsiteFragment from its inflated layout, failing when an id is
 * missing or has the wrong type, and clears them again in unbind. No click listeners are attached
 * here; the fragment wires the close button itself.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.ContainerImageView;
import com.fennenor.app.ui.view.ContainerTextView;

public class WebsiteFragment_ViewBinding implements Unbinder {
  private WebsiteFragment target;

  public WebsiteFragment_ViewBinding(WebsiteFragment target, View source) {
    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
    target.action_bar = Utils.findRequiredView(source, R.id.action_bar, "field 'action_bar'");
    target.headerTitleTextView = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitleTextView'", ContainerTextView.class);
    target.closeButtonImageView = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButtonImageView'", ContainerImageView.class);
  }

  @Override
  public void unbind() {
    WebsiteFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
    target.action_bar = null;
    target.headerTitleTextView = null;
    target.closeButtonImageView = null;
  }
}
