/*
 * Connects a LoginLandingFragment to its inflated layout. The constructor finds each required view
 * under source by resource id, casts it to the field's type and stores it on the target. For five
 * of those views it also installs a debouncing click listener that calls a matching target method.
 * Those five views are kept in this object's own fields, so unbind can detach their listeners
 * after it has nulled the target's view fields; unbind may run only once.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerButton;
import com.fennenor.app.ui.view.ContainerTextView;

public class LoginLandingFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private LoginLandingFragment target;

  /**
   * Each of these View fields holds one clickable view, so unbind can remove its listener without
   * looking it up again.
   */
  private View view2131361884;

  private View view2131361879;

  private View view2131361878;

  private View view2131361881;

  private View view2131361880;

  public LoginLandingFragment_ViewBinding(final LoginLandingFragment target, View source) {
    this.target = target;

    View view;
    target.mTvMottoLabel = Utils.findRequiredViewAsType(source, R.id.tv_motto_label, "field 'mTvMottoLabel'", TextView.class);
    // Looked up once as a plain View and then cast, because the same instance is both stored on
    // the target and given a click listener; the description string only appears in the exception
    // raised when the id is missing or the type does not match.
    view = Utils.findRequiredView(source, R.id.switchAccount, "field 'switchAccountButton' and method 'switchAccount'");
    target.switchAccountButton = Utils.castView(view, R.id.switchAccount, "field 'switchAccountButton'", ContainerTextView.class);
    view2131361884 = view;
    // The debouncing listener drops rapid repeated taps, so one burst of clicks does not call
    // switchAccount several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchAccount();
      }
    });
    target.mTvEnter = Utils.findRequiredViewAsType(source, R.id.tv_enter, "field 'mTvEnter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sso_login, "field 'mSsoLoginButton' and method 'loginWithSsoSaml'");
    target.mSsoLoginButton = Utils.castView(view, R.id.sso_login, "field 'mSsoLoginButton'", ContainerButton.class);
    view2131361879 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithSsoSaml();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginWithToken, "field 'loginWithToken' and method 'onLoginWithTokenClick'");
    target.loginWithToken = Utils.castView(view, R.id.loginWithToken, "field 'loginWithToken'", TextView.class);
    view2131361878 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginWithTokenClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_register, "field 'mLlRegister' and method 'registerWithEmail'");
    target.mLlRegister = Utils.castView(view, R.id.ll_register, "field 'mLlRegister'", ContainerButton.class);
    view2131361881 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerWithEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_login_email, "field 'mLlLoginEmail' and method 'loginWithEmail'");
    target.mLlLoginEmail = Utils.castView(view, R.id.ll_login_email, "field 'mLlLoginEmail'", LinearLayout.class);
    view2131361880 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithEmail();
      }
    });
    // These two views are only stored on the target, with no click handling, so no View field here
    // keeps them.
    target.mLogoFrameLayout = Utils.findRequiredViewAsType(source, R.id.logoFrameLayout, "field 'mLogoFrameLayout'", FrameLayout.class);
    target.mSplashLogo = Utils.findRequiredViewAsType(source, R.id.splashLogo, "field 'mSplashLogo'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    LoginLandingFragment target = this.target;
    // A second call fails here, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvMottoLabel = null;
    target.switchAccountButton = null;
    target.mTvEnter = null;
    target.mSsoLoginButton = null;
    target.loginWithToken = null;
    target.mLlRegister = null;
    target.mLlLoginEmail = null;
    target.mLogoFrameLayout = null;
    target.mSplashLogo = null;

    // Removing the listeners drops the views' references to the anonymous listeners, each of which
    // captured target.
    view2131361884.setOnClickListener(null);
    view2131361884 = null;
    view2131361879.setOnClickListener(null);
    view2131361879 = null;
    view2131361878.setOnClickListener(null);
    view2131361878 = null;
    view2131361881.setOnClickListener(null);
    view2131361881 = null;
    view2131361880.setOnClickListener(null);
    view2131361880 = null;
  }
}
