/*
 * Binds the fullscreen loading view of SelectContainerActivity into its mFullscreenLoading field
 * and clears that field again on unbind.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.FullscreenLoadingLayout;

public class SelectContainerActivity_ViewBinding implements Unbinder {
  private SelectContainerActivity target;

  public SelectContainerActivity_ViewBinding(SelectContainerActivity target) {
    // With no explicit root given, the lookup searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SelectContainerActivity_ViewBinding(SelectContainerActivity target, View source) {
    this.target = target;

    target.mFullscreenLoading = Utils.findRequiredViewAsType(source, R.id.fullscreen_loading, "field 'mFullscreenLoading'", FullscreenLoadingLayout.class);
  }

  @Override
  public void unbind() {
    SelectContainerActivity target = this.target;
    // Because target is nulled on the first call, any repeated unbind fails with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFullscreenLoading = null;
  }
}
