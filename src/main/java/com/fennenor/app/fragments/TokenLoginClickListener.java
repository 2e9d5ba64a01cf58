/*
 * Handles the OK button of the token dialog: it stores the typed text as the auth token and tells
 * the fragment's host that login is complete.
 */
package com.fennenor.app.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

class TokenLoginClickListener implements DialogInterface.OnClickListener {
    final LoginLandingFragment fragment;
    final EditText input;

    TokenLoginClickListener(LoginLandingFragment fragment, EditText input){
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      fragment.mPreferences.setAuthToken(input.getText().toString());
      fragment.mListener.onLoginComplete();
    }
}
