/*
 * Connects a RegisterFragment to its layout. The constructor fills nine view fields on the target
 * by resource id and wires the back and register views to onBackClick and onRegisterClick through
 * debouncing listeners. It keeps those two views so unbind can detach them. unbind clears the
 * target's fields and the listeners, and it may be called only once.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.EditText;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.ui.widgets.SwitchButton;

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind nulls it, which marks the binding as cleared.
   */
  private RegisterFragment target;

  /**
   * The two clickable views have no field on the target, so only these fields keep them for
   * unbind.
   */
  private View view2131361878;

  private View view2131361877;

  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mEtRepeatPassword = Utils.findRequiredViewAsType(source, R.id.et_repeat_password, "field 'mEtRepeatPassword'", EditText.class);
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
    target.mLastNameEditText = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'mLastNameEditText'", EditText.class);
    target.mEtCompanyId = Utils.findRequiredViewAsType(source, R.id.et_company_id, "field 'mEtCompanyId'", EditText.class);
    target.mAcceptTermsLayout = Utils.findRequiredViewAsType(source, R.id.acceptTermsLayout, "field 'mAcceptTermsLayout'", LinearLayout.class);
    target.mAcceptTermsLabelTextView = Utils.findRequiredViewAsType(source, R.id.acceptTermsLabel, "field 'mAcceptTermsLabelTextView'", ContainerTextView.class);
    target.mAcceptTermsSwitch = Utils.findRequiredViewAsType(source, R.id.acceptTermsSwitch, "field 'mAcceptTermsSwitch'", SwitchButton.class);
    // Looked up as a plain View, since only its click is bound; a missing id throws, and the
    // message names the method.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view2131361878 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onRegisterClick'");
    view2131361877 = view;
    // Debouncing helps keep a quick double tap from starting two registration requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtEmail = null;
    target.mEtPassword = null;
    target.mEtRepeatPassword = null;
    target.mEtName = null;
    target.mLastNameEditText = null;
    target.mEtCompanyId = null;
    target.mAcceptTermsLayout = null;
    target.mAcceptTermsLabelTextView = null;
    target.mAcceptTermsSwitch = null;

    view2131361878.setOnClickListener(null);
    view2131361878 = null;
    view2131361877.setOnClickListener(null);
    view2131361877 = null;
  }
}
