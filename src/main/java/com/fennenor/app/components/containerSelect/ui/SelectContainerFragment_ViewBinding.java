/*
 * Connects SelectContainerFragment to its layout: it finds the image, background, next button,
 * welcome text and input views by id, stores them in the fragment's fields and routes clicks on
 * the next button to submit(). unbind nulls those fields and removes the click listener, and it
 * may run only once.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.ContainerEditText;
import com.fennenor.app.ui.view.ContainerTextView;

public class SelectContainerFragment_ViewBinding implements Unbinder {
  private SelectContainerFragment target;

  private View nextButtonView;

  public SelectContainerFragment_ViewBinding(final SelectContainerFragment target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", AppCompatImageView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ScrollView.class);
    // One view serves both as the nextButton field and as the click source, so it is looked up
    // once and then cast to Button.
    view = Utils.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'submit'");
    target.nextButton = Utils.castView(view, R.id.nextButton, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // Clicks that arrive through this debounced listener still pass through submit's own enabled
    // check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", ContainerTextView.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'emailEditText'", ContainerEditText.class);
  }

  @Override
  public void unbind() {
    SelectContainerFragment target = this.target;
    // Nulling target before the fields makes a repeated unbind fail here instead of touching a
    // half-cleared fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.background = null;
    target.nextButton = null;
    target.textView = null;
    target.emailEditText = null;

    // Removing the listener stops the button from calling submit on a fragment whose views have
    // been cleared.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
