/*
 * Connects LoginEmailFragment to its inflated layout. The constructor looks up each required view
 * by id, fills the fragment's four view fields, and attaches debounced click listeners that call
 * onLoginClick, onBackClick and onRecoverPasswordClick. It keeps references to the three clickable
 * views so that unbind can remove their listeners and clear every field, after which this binding
 * instance cannot be used again.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.EditText;
import com.fennenor.app.ui.components.TextView;

public class LoginEmailFragment_ViewBinding implements Unbinder {
  private LoginEmailFragment target;

  private View btnLoginView;
  private View ivBackView;
  private View llRecoverPasswordView;

  public LoginEmailFragment_ViewBinding(final LoginEmailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onLoginClick'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    btnLoginView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap triggers one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick();
      }
    });
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", EditText.class);
    target.mTvClickHere = Utils.findRequiredViewAsType(source, R.id.tv_click_here, "field 'mTvClickHere'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_recover_password, "method 'onRecoverPasswordClick'");
    llRecoverPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecoverPasswordClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginEmailFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnLogin = null;
    target.mEtPassword = null;
    target.mEtEmail = null;
    target.mTvClickHere = null;

    // Removing the listeners drops their references to the fragment before the view references are
    // cleared.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    llRecoverPasswordView.setOnClickListener(null);
    llRecoverPasswordView = null;
  }
}
