/*
 * Shows the landing screen with its ways in: email login, registration, SSO login, account
 * switching and entry by token. Most clicks are forwarded to the host activity through mListener,
 * which is set in onAttach and cleared in onDetach. The token entry instead opens a dialog that
 * TokenLoginClickListener handles. onCreateView picks the visible buttons from preferences: SSO
 * replaces email login and registration when it is enabled, and account switching is hidden when a
 * container token is hard-coded.
 */
package com.fennenor.app.fragments;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerButton;
import com.fennenor.app.ui.view.ContainerTextView;

public class LoginLandingFragment extends BaseFragment {

    @BindView(R.id.ll_login_email)
    LinearLayout mLlLoginEmail;
    @BindView(R.id.ll_register)
    ContainerButton mLlRegister;
    @BindView(R.id.tv_enter)
    TextView mTvEnter;
    @BindView(R.id.tv_motto_label)
    TextView mTvMottoLabel;
    @BindView(R.id.splashLogo)
    AppCompatImageView mSplashLogo;
    @BindView(R.id.loginWithToken)
    TextView loginWithToken;
    @BindView(R.id.logoFrameLayout)
    FrameLayout mLogoFrameLayout;
    @BindView(R.id.switchAccount)
    ContainerTextView switchAccountButton;

    /**
     * Package-private so TokenLoginClickListener can notify the host after storing a token.
     */
    OnFragmentInteractionListener mListener;

    @BindView(R.id.sso_login)
    ContainerButton mSsoLoginButton;


    /**
     * The arguments bundle is empty, and the fragment reads nothing from it.
     */
    public static LoginLandingFragment newInstance() {
        LoginLandingFragment fragment = new LoginLandingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public float getLogoCenterYPosition(){
        return mSplashLogo.getBottom() - mSplashLogo.getHeight();
    }

    /**
     * INVISIBLE, unlike GONE, keeps the logo's space in the layout, so hiding it does not move the
     * other views.
     */
    public void setLogoVisible(boolean isVisible){
        mLogoFrameLayout.setVisibility(isVisible? View.VISIBLE : View.INVISIBLE);
    }

    @OnClick(R.id.ll_register)
    public void registerWithEmail(){
        mListener.onRegisterWithEmailClick();
    }

    @OnClick(R.id.sso_login)
    public void loginWithSsoSaml(){
        mListener.onLoginWithSsoSamlClick();
    }

    @OnClick(R.id.ll_login_email)
    public void loginWithEmail() {
        mListener.onLoginWithEmailClick();
    }


    @OnClick(R.id.switchAccount)
    public void switchAccount() {
        mListener.onSwitchAccountClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_landing, container, false);
        ButterKnife.bind(this, view);
        // Account switching is offered only when preferences hold no hard-coded container token.
        switchAccountButton.setVisibility(mPreferences.hasHardCodedContainerToken()? View.GONE : View.VISIBLE);

        mTvEnter.setPaintFlags(mTvEnter.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // A blank or all-space slogan hides the motto and sets the logo parent's weight sum to 2,
        // so its remaining children share that total.
        if(SeiMaisApplication.getInstance().getAppPreferences().getContainerSlogan().trim().length() > 0) {
            mTvMottoLabel.setText(SeiMaisApplication.getInstance().getAppPreferences().getContainerSlogan());
        } else{
            mTvMottoLabel.setVisibility(View.GONE);
            ((LinearLayout)mLogoFrameLayout.getParent()).setWeightSum(2f);
        }


        // Each branch sets all three buttons, so none keeps the visibility it had in the layout;
        // SSO and email-based entry never show together.
        if(mPreferences.getFeatures().isSsoEnabled()){
            mSsoLoginButton.setVisibility(View.VISIBLE);
            mLlRegister.setVisibility(View.GONE);
            mLlLoginEmail.setVisibility(View.GONE);
        } else {
            mSsoLoginButton.setVisibility(View.GONE);
            mLlRegister.setVisibility(View.VISIBLE);
            mLlLoginEmail.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @OnClick(R.id.loginWithToken)
    public void onLoginWithTokenClick() {
        // The dialog holds a plain EditText whose text the OK button passes to
        // TokenLoginClickListener; Cancel only closes the dialog.
        EditText input = new EditText(getContext());
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.login_with_token)
                .setView(input)
                .setPositiveButton(R.string.ok, new TokenLoginClickListener(this, input))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fade-in runs on every resume, not only the first one.
        mTvMottoLabel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        mListener.showLogo();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onRegisterComplete();
        void onLoginComplete();
        void onLoginWithEmailClick();
        void onLoginWithSsoSamlClick();

        void onRegisterWithEmailClick();
        void showLogo();
        void onSwitchAccountClick();

    }
}
