/*
 * Drives an email-and-password sign-in screen and two ways to recover a password. The factory
 * methods put either a prefilled email or a recovery token into the arguments, and onCreate copies
 * them into fields. onCreateView binds the views and, when a token is present, sends that token to
 * the server at once. Login and token recovery handle success the same way: feature flags, tokens,
 * name and photo go into mPreferences, and then the host activity is told that login finished. The
 * host is held in mListener from onAttach to onDetach, and a requested reset email is checked
 * against an email pattern before it is sent.
 */
package com.fennenor.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.rest.ApiErrors;
import com.fennenor.app.rest.BaseCallback;
import com.fennenor.app.rest.Callback;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.rest.dto.LoginResponseDTO;
import com.fennenor.app.rest.dto.ResetPasswordResponseDTO;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.components.EditText;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit.RetrofitError;

public class LoginEmailFragment extends BaseFragment {

    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.et_email)
    EditText mEtEmail;
    @BindView(R.id.tv_click_here)
    TextView mTvClickHere;

    /**
     * Copied into the email field when the view is built; null unless a value was passed to
     * newInstance.
     */
    private String mDefaultEmail;

    /**
     * The host activity, cast in onAttach and set back to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Each factory stores only one of these two keys, so onCreate leaves the other field null.
     */
    private static final String ARG_EMAIL = "LandingActivity:ARG_EMAIL";
    private static final String ARG_RECOVER_PASSWORD_TOKEN = "LandingActivity:ARG_RECOVER_PASSWORD_TOKEN";

    /**
     * Non-null only for a fragment built by newInstanceForRecoverPassword; when it is set,
     * onCreateView starts recovery.
     */
    private String mPasswordRecoverToken;

    /**
     * Builds a fragment for normal login; the email may be null and is used only to prefill the
     * field.
     */
    public static LoginEmailFragment newInstance(String defaultEmail) {
        LoginEmailFragment fragment = new LoginEmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, defaultEmail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment that redeems a password recovery token as soon as its view is created.
     */
    public static LoginEmailFragment newInstanceForRecoverPassword(String token) {
        LoginEmailFragment fragment = new LoginEmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RECOVER_PASSWORD_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle, both fields stay null and the fragment behaves as a plain
        // login screen.
        if (getArguments() != null) {
            mDefaultEmail = getArguments().getString(ARG_EMAIL);
            mPasswordRecoverToken = getArguments().getString(ARG_RECOVER_PASSWORD_TOKEN);
        }
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.ll_recover_password)
    public void onRecoverPasswordClick(){
        // The recover_email_required string is a format whose placeholder takes the container name
        // from preferences.
        String emailRequired = String.format(getString(R.string.recover_email_required),  mPreferences.getContainerName());
        // The dialog emits the typed email; because the result is observed on the main thread, the
        // handler can show dialogs and change the loading state.
        PopupMessage.showEmailDialog(this.getContext(),emailRequired, null, getString(R.string.email), getString(R.string.recover) )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(email -> {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    PopupMessage.showErrorDialog(this.getContext(), this.getString(R.string.invalid_email));
                    return;
                }
                setLoading(true);
                // Every outcome turns loading off, and server error bodies and transport failures
                // show the same server_error message.
                mApi.resetPassword(email, new Callback<ResetPasswordResponseDTO>(this) {
                    @Override
                    public void onSuccess(ResetPasswordResponseDTO dto) throws IllegalStateException {
                        setLoading(false);
                        PopupMessage.showSuccessDialog(LoginEmailFragment.this.getContext(), getString(R.string.recover_password_email_sent));
                    }

                    @Override
                    public void onError(ResetPasswordResponseDTO dto) throws IllegalStateException {
                        setLoading(false);
                        PopupMessage.showErrorDialog(LoginEmailFragment.this.getContext(), getString(R.string.server_error));
                    }

                    @Override
                    public void onError(RetrofitError error) throws IllegalStateException {
                        setLoading(false);
                        PopupMessage.showErrorDialog(LoginEmailFragment.this.getContext(), getString(R.string.server_error));
                    }
                });
            });
    }

    /**
     * Hides the keyboard, rejects blank fields, then sends the credentials; the keyboard Done
     * action set up in onCreateView also calls this method.
     */
    @OnClick(R.id.btn_login)
    public void onLoginClick(){
        // Clearing focus and hiding the soft keyboard first keeps the keyboard from covering the
        // dialogs that follow.
        View view = getActivity().getCurrentFocus();
        if(view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }



        String email = mEtEmail.getText().toString(), password = mEtPassword.getText().toString();

        // Only exactly empty strings are rejected, so a field that holds only spaces passes this
        // check.
        if (email.equals("") || password.equals("")){
            PopupMessage.showErrorDialog(getContext(), getString(R.string.no_blank_fields));
            return;
        }

        setLoading(true);


        final BaseCallback.OnMilestonesDismissListener dismissListener =  new BaseCallback.OnMilestonesDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, DTO dto) {
            }
        };

        mApi.login(email, password, new Callback<LoginResponseDTO>(this) {
            @Override
            public void onSuccess(LoginResponseDTO dto) throws IllegalStateException {
                // Feature results are applied only when the response carries them; if update
                // reports a change, the application's API database helper is cleared.
                if(dto.hasFeatures()){
                    if(mPreferences.getFeatures().update(dto.getFeaturesResults())){
                        SeiMaisApplication.getInstance().getApiDbHelper().clear();
                    }
                }
                // The battle notification flag is read from dto.getPreferences() on every success,
                // so the response must contain that object.
                mPreferences.getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications, dto.getPreferences().isReceive_battle_notifications());
                mPreferences.setPublicToken(dto.getPublicToken());
                mPreferences.setName(dto.getName());
                // The tokens and name are stored before onLoginComplete, so the host finds them in
                // preferences when it is notified.
                mPreferences.setAuthToken(dto.getToken());
                // When no photo is returned, any photo URL stored earlier is kept.
                if (dto.getUserPhoto()!=null) {
                    mPreferences.setPhotoUrl(dto.getUserPhoto());
                }
                mListener.onLoginComplete();
            }

            @Override
            public void onError(LoginResponseDTO dto) throws IllegalStateException {
                setLoading(false);
                // Only an unknown account and a wrong password show a dialog. Any other code only
                // clears the loading state.
                if (dto.getErrorCode() == ApiErrors.ERROR_INEXISTENT_ACCOUNT){
                    PopupMessage.showErrorDialog(getContext(), getString(R.string.account_not_found));
                } else if (dto.getErrorCode() == ApiErrors.ERROR_WRONG_PASSWORD){
                    PopupMessage.showErrorDialog(getContext(), getString(R.string.wrong_password));
                }
            }

            @Override
            public void onError(RetrofitError error) throws IllegalStateException {
                // Transport failures, unlike error bodies, always show the generic login_error
                // message.
                PopupMessage.showErrorDialog(getContext(), getString(R.string.login_error));
                setLoading(false);
            }
        }.setOnDismissListener(dismissListener));
    }

    /**
     * Sends mPasswordRecoverToken to the server and, on success, logs the user in through
     * getLoginHandlingCallback.
     */
    public void onRecoverPasswordFromToken(){
        View view = getActivity().getCurrentFocus();
        if(view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Without a token nothing is sent and loading is never switched on.
        if (mPasswordRecoverToken == null) return;

        setLoading(true);


        final BaseCallback.OnMilestonesDismissListener dismissListener =  new BaseCallback.OnMilestonesDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, DTO dto) {
            }
        };

        mApi.recoverPassword(mPasswordRecoverToken, getLoginHandlingCallback().setOnDismissListener(dismissListener));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login_email, container, false);
        // Binding must come before the field accesses below, which would otherwise find no views.
        ButterKnife.bind(this, view);
        if (mDefaultEmail != null){
            mEtEmail.setText(mDefaultEmail);
        }
        // OR-ing in the underline flag keeps the view's existing paint flags.
        mTvClickHere.setPaintFlags(mTvClickHere.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // One listener serves both fields, so pressing Done in either one submits the login; any
        // other IME action returns false and keeps the default handling.
        android.widget.TextView.OnEditorActionListener onEditorActionListener = new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    onLoginClick();
                    return true;
                }
                return false;
            }
        };

        mEtEmail.setOnEditorActionListener(onEditorActionListener);
        mEtPassword.setOnEditorActionListener(onEditorActionListener);

        // Recovery starts only after the views are bound, and it is sent again each time the view
        // is recreated while the token argument is still set.
        if (mPasswordRecoverToken != null ) onRecoverPasswordFromToken();

        return view;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // that names it, instead of failing later at first use.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Builds the callback for token recovery; its success branch matches the one in onLoginClick,
     * and its error-body branch also clears the stored recovery value.
     */
    private Callback<LoginResponseDTO> getLoginHandlingCallback(){
        return new Callback<LoginResponseDTO>(this) {
            @Override
            public void onSuccess(LoginResponseDTO dto) throws IllegalStateException {

                if(dto.hasFeatures()){
                    if(mPreferences.getFeatures().update(dto.getFeaturesResults())){
                        SeiMaisApplication.getInstance().getApiDbHelper().clear();
                    }
                }
                mPreferences.getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications, dto.getPreferences().isReceive_battle_notifications());

                mPreferences.setPublicToken(dto.getPublicToken());
                mPreferences.setName(dto.getName());
                mPreferences.setAuthToken(dto.getToken());
                if (dto.getUserPhoto()!=null) {
                    mPreferences.setPhotoUrl(dto.getUserPhoto());
                }
                mListener.onLoginComplete();

            }

            @Override
            public void onError(LoginResponseDTO dto) throws IllegalStateException {
                setLoading(false);
                // Storing an empty Optional drops any recovery value kept in preferences after the
                // server rejects the token.
                mPreferences.setRecoverPassword(new Optional<>(null));
                // A missing username or password reuses the blank-fields message.
                if (dto.getErrorCode() == ApiErrors.ERROR_MISSING_USERNAME || dto.getErrorCode() == ApiErrors.ERROR_MISSING_PASSWORD){
                    PopupMessage.showErrorDialog(getContext(), getString(R.string.no_blank_fields));
                } else if (dto.getErrorCode() == ApiErrors.ERROR_INEXISTENT_ACCOUNT){
                    PopupMessage.showErrorDialog(getContext(), getString(R.string.account_not_found));
                } else if (dto.getErrorCode() == ApiErrors.ERROR_WRONG_PASSWORD){
                    PopupMessage.showErrorDialog(getContext(), getString(R.string.wrong_password));
                }


            }

            @Override
            public void onError(RetrofitError error) throws IllegalStateException {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.login_error));
                setLoading(false);
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the host to show its logo on every resume.
        mListener.showLogo();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the reference means the fragment no longer holds the detached activity.
        mListener = null;
    }


    /**
     * Implemented by the host activity, which onAttach checks; this fragment only calls
     * onLoginComplete and showLogo.
     */
    public interface OnFragmentInteractionListener {
        void onLoginComplete();
        void onSkipRegistration();
        void hideLogo();
        void showLogo();
        void onTermsAndConditionsClick(String text);
    }
}
