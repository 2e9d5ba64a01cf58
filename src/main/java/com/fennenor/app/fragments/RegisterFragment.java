/*
 * Registration screen. It reads an optional preset email from its arguments and builds the form in
 * onCreateView. A terms-acceptance row appears only when preferences hold a terms field, and a
 * company id field only when that feature is enabled. The register button, or the keyboard Done
 * action, validates the input and sends a simple-register request. A successful response stores
 * tokens, name, photo and feature flags in preferences, then tells the hosting activity that
 * registration is complete. onCreateView must run before onRegisterClick, since it sets the flag
 * that decides whether terms acceptance is enforced.
 */
package com.fennenor.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.model.FormField;
import com.fennenor.app.rest.ApiErrors;
import com.fennenor.app.rest.BaseCallback;
import com.fennenor.app.rest.Callback;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.rest.dto.SimpleRegisterResponseDTO;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.components.EditText;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.ui.widgets.SwitchButton;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;
import com.fennenor.app.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit.RetrofitError;

public class RegisterFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate for the preset email.
     */
    private static final String ARG_EMAIL = "LandingActivity:ARG_EMAIL";

    @BindView(R.id.et_email)
    EditText mEtEmail;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.et_repeat_password)
    EditText mEtRepeatPassword;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.et_last_name)
    EditText mLastNameEditText;
    @BindView(R.id.et_company_id)
    EditText mEtCompanyId;
    @BindView(R.id.acceptTermsLayout)
    LinearLayout mAcceptTermsLayout;
    @BindView(R.id.acceptTermsLabel)
    ContainerTextView mAcceptTermsLabelTextView;
    @BindView(R.id.acceptTermsSwitch)
    SwitchButton mAcceptTermsSwitch;

    /**
     * Email to prefill; it stays null when no arguments or no email were given, and the field is
     * then left as the layout defines it.
     */
    private String mDefaultEmail;
    /**
     * Hosting activity, set in onAttach and cleared in onDetach; the success paths call
     * onRegisterComplete on it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * True when preferences provide a terms and conditions field; set in onCreateView and read by
     * onRegisterClick to require the switch to be on.
     */
    private boolean mAcceptTermsToRegister;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * The email goes into the fragment arguments rather than a constructor parameter, so Android
     * keeps it when it recreates the fragment through the empty constructor.
     */
    public static RegisterFragment newInstance(String email) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDefaultEmail = getArguments().getString(ARG_EMAIL);
        }
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        // Returns to the previous entry on the activity's back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Returns true as soon as any string has length zero. Callers pass trimmed text, so a field of
     * only spaces counts as empty; a null element would throw.
     */
    private boolean hasEmptyStrings(String... strings) {
        for (String s : strings) {
            if (s.length() == 0) {
                return true;
            }
        }
        return false;
    }

    @OnClick(R.id.btn_register)
    public void onRegisterClick() {
        // Clears focus and hides the soft keyboard before validating, then reapplies the
        // fullscreen system UI flags from ViewUtil.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(ViewUtil.getFullscreenFlags());
        }

        final String email = mEtEmail.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        String repeatPassword = mEtRepeatPassword.getText().toString().trim();
        String name = mEtName.getText().toString().trim();
        String lastName = mLastNameEditText.getText().toString().trim();
        // Stays null unless the CompanyId feature is enabled further down.
        String companyId = null;

        // The checks run in a fixed order and stop at the first failure, each showing one error
        // dialog: terms, blank fields, email format, password length, then matching passwords. For
        // example, a password of "abc" passes the blank check but fails the length check, since 3
        // < 4.
        if (mAcceptTermsToRegister && !mAcceptTermsSwitch.isChecked()) {
            PopupMessage.showErrorDialog(getContext(), getString(R.string.accept_terms_and_conditions_to_register));
            return;
        }

        if (hasEmptyStrings(email, password, repeatPassword, name, lastName)) {
            PopupMessage.showErrorDialog(getContext(), getString(R.string.no_blank_fields));
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            PopupMessage.showErrorDialog(getContext(), getString(R.string.invalid_email));
            return;
        }

        if (password.length() < 4) {
            PopupMessage.showErrorDialog(getContext(), getString(R.string.password_must_be_four_chars_long));
            return;
        }

        if (!password.equals(repeatPassword)) {
            PopupMessage.showErrorDialog(getContext(), getString(R.string.passwords_dont_match));
            return;
        }

        // Loading stays on until one of the three callback methods turns it off.
        setLoading(true);

        // Passed to the callback through setOnDismissListener; when the response carries
        // milestones, completion is signalled from here instead of directly in onSuccess.
        BaseCallback.OnMilestonesDismissListener milestonesOnDismiss = new BaseCallback.OnMilestonesDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, DTO data) {
                mListener.onRegisterComplete();
            }
        };

        // The name parts are joined with one space, so "A" and "B" are sent as "A B".
        final String fullName = name + " " + lastName;

        Callback<SimpleRegisterResponseDTO> callback = new Callback<SimpleRegisterResponseDTO>(this) {
            @Override
            public void onSuccess(SimpleRegisterResponseDTO dto) throws IllegalStateException {
                setLoading(false);

                // Because of the short-circuit &&, features are updated only when the response has
                // them, and the clear runs only when update returns true.
                if (dto.hasFeatures() && mPreferences.getFeatures().update(dto.getFeaturesResults())) {
                    // clear cached API db because features have changed.
                    SeiMaisApplication.getInstance().getApiDbHelper().clear();

                }

                mPreferences.getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications, dto.getPreferences().isReceive_battle_notifications());

                // user has been successfully registered, save auth token and finish with success
                mPreferences.setAuthToken(dto.getToken());
                mPreferences.setPublicToken(dto.getPublicToken());
                mPreferences.setName(dto.getName());
                SimpleRegisterResponseDTO.Profile profile = dto.getProfile();
                // A photo URL is stored only when the response includes a profile; ImageManager
                // turns the thumb into an absolute URL first.
                if (profile != null) {
                    mPreferences.setPhotoUrl(ImageManager.getAbsolutePhotoUrl(profile.thumb));
                }

                // With milestones in the answer, their dismiss listener completes the registration.
                if (dto.getMilestones() == null) {
                    mListener.onRegisterComplete();
                }
            }

            @Override
            public void onError(SimpleRegisterResponseDTO dto) throws IllegalStateException {
                setLoading(false);
                // The dialog text depends on the error code: the email-taken code, code 4 with the
                // whitelist message, or else the description from the response header.
                if (dto.getErrorCode() == ApiErrors.ERROR_EMAIL_ALREADY_TAKEN) {
                    PopupMessage.showErrorDialog(getContext(), getString(R.string.username_taken));
                } else if (dto.getErrorCode() == 4) {
                    PopupMessage.showErrorDialog(getContext(),
                            getString(R.string.signup_whitelist_invalid_email));
                } else {
                    PopupMessage.showErrorDialog(getContext(), dto.getHeader().getDescription());
                }
            }

            @Override
            public void onError(RetrofitError error) throws IllegalStateException {
                // Network or transport failures get a long toast rather than a dialog, and loading
                // is turned off afterwards.
                Toast.makeText(getActivity(), getString(R.string.registration_failure), Toast.LENGTH_LONG).show();
                setLoading(false);
            }

        };
        // Because of the check at the top, this is true whenever execution reaches here: either no
        // terms are required, or the switch is on.
        boolean isAcceptedTerm = !mAcceptTermsToRegister || (mAcceptTermsToRegister && mAcceptTermsSwitch.isChecked());

        // The request overload with a company id is used only when the CompanyId feature is on,
        // which matches the field's visibility set in onCreateView.
        if (mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.CompanyId)) {
            companyId = mEtCompanyId.getText().toString().trim();
            mApi.simpleRegister(isAcceptedTerm, email, password, mSecurityUtil.getDeviceId(), fullName, companyId, callback.setOnDismissListener(milestonesOnDismiss));
        } else {
            mApi.simpleRegister(isAcceptedTerm, email, password, mSecurityUtil.getDeviceId(), fullName, callback.setOnDismissListener(milestonesOnDismiss));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.bind(this, view);

        // Pressing Done on any of the six text fields submits the form as if the register button
        // were pressed; other editor actions fall through to default handling.
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onRegisterClick();
                    return true;
                }
                return false;
            }
        };

        if (mDefaultEmail != null) {
            mEtEmail.setText(mDefaultEmail);
        }

        Optional<FormField> termsAndConditionsField = mPreferences.getTermsAndConditionsField();

        // Assigns mAcceptTermsToRegister and tests it in one step: an empty terms field hides the
        // row, otherwise the row is shown with the field's label.
        if (!(mAcceptTermsToRegister = !termsAndConditionsField.isEmpty())) {
            mAcceptTermsLayout.setVisibility(View.GONE);
        } else {
            // Tapping the row opens the terms dialog with the field's content and the privacy
            // policy links. Its result arrives on the main thread and sets the switch, so
            // declining turns it off.
            mAcceptTermsLayout.setOnClickListener(termsView -> {
                PopupMessage.showTermsAndConditionsDialog(getContext(), termsAndConditionsField.get().getContent(), mPreferences.getPrivacyPolicyLinks())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((acceptTerms) -> mAcceptTermsSwitch.setChecked(acceptTerms));
            });
            mAcceptTermsLabelTextView.updateText(termsAndConditionsField.get().getLabel());
            mAcceptTermsLayout.setVisibility(View.VISIBLE);
        }

        if (mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.CompanyId)) {
            mEtCompanyId.setVisibility(View.VISIBLE);
            // The hint is replaced only when a custom title is stored; otherwise the layout's own
            // hint stays.
            if (!mPreferences.getCompanyIdFieldTitle().isEmpty()) {
                mEtCompanyId.setHint(mPreferences.getCompanyIdFieldTitle().get());
            }
        } else {
            mEtCompanyId.setVisibility(View.GONE);
        }
        mEtCompanyId.setOnEditorActionListener(onEditorActionListener);
        mEtEmail.setOnEditorActionListener(onEditorActionListener);
        mEtName.setOnEditorActionListener(onEditorActionListener);
        mEtPassword.setOnEditorActionListener(onEditorActionListener);
        mEtRepeatPassword.setOnEditorActionListener(onEditorActionListener);
        mLastNameEditText.setOnEditorActionListener(onEditorActionListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the listener fails here, with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onRegisterComplete();

        void onTermsAndConditionsClick(String content);
    }
}
