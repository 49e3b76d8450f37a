/*
 * Text watcher for the login form that clears any error shown on the fragment's email and password
 * fields whenever the watched text changes. The before and after hooks do nothing.
 */
package com.zenbenex.multiradio.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class LoginFormTextWatcher implements TextWatcher {
    final LoginFormFragment fragment;

    LoginFormTextWatcher(LoginFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reset error
        fragment.emailField.setError(null);
        fragment.passwordField.setError(null);
    }
}
