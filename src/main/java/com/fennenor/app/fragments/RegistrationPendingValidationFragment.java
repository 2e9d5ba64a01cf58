/*
 * Inflates the pending-validation layout and binds it with ButterKnife when the view is created,
 * releases that binding when the view is destroyed, and on back pops the top entry of the hosting
 * activity's fragment back stack.
 */
package com.fennenor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennenor.app.R;

/**
 * Shown after a registration that the server must still validate; back returns to the login
 * screen.
 */
public class RegistrationPendingValidationFragment extends BaseFragment {

    /**
     * Set in onCreateView and released in onDestroyView, so it is only valid between those two
     * calls.
     */
    private Unbinder unbinder;

    public interface OnFragmentInteractionListener {
    }

    public static RegistrationPendingValidationFragment newInstance() {
        return new RegistrationPendingValidationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_pending_validation, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void onBackClick() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
