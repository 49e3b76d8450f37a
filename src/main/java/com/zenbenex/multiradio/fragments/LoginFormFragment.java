/*
 * Inflates the sign-in form and wires one shared text watcher to both fields and a click listener
 * to each button, each holding this fragment and calling back into it. onSignInClick checks the
 * trimmed e-mail and the raw password and sets an error on each bad field; onSignUpClick starts a
 * SubActivity that hosts RegisterFormFragment. The fields are set in onViewCreated, so every
 * callback needs the view to exist.
 */
package com.zenbenex.multiradio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenbenex.multiradio.activities.SubActivity;
import com.multiradio.R;

/**
 * Cloud-account sign-in form. Sign-in only checks the fields, as there is no sign-in backend;
 * sign-up opens the registration form in a SubActivity.
 */
public class LoginFormFragment extends Fragment {

    /**
     * Set in onViewCreated and read by the callbacks; package-private so the listener classes in
     * this package can reach the fragment's state.
     */
    EditText emailField;
    EditText passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_login_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField = (EditText) view.findViewById(R.id.email);
        passwordField = (EditText) view.findViewById(R.id.password);
        // Both fields are set before the watcher can run, as it clears the errors of both.
        TextWatcher watcher = new LoginFormTextWatcher(this);
        emailField.addTextChangedListener(watcher);
        passwordField.addTextChangedListener(watcher);
        view.findViewById(R.id.signInBtn).setOnClickListener(new LoginSignInClickListener(this));
        view.findViewById(R.id.signUpBtn).setOnClickListener(new LoginSignUpClickListener(this));
    }

    /**
     * Marks an empty or malformed e-mail and an empty password with an error.
     */
    void onSignInClick() {
        // Only the e-mail is trimmed, so a password of three spaces counts as filled while an
        // e-mail of three spaces counts as empty.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // Stays true only if no check fails; both fields are checked even after the first one
        // fails, so each bad field shows its own error at once.
        boolean valid = true;
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.error_invalid_email));
            valid = false;
        }
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            valid = false;
        }
        if (valid) {
            Log.e("login", "onSignIn");
        }
    }

    void onSignUpClick() {
        // Passes the fragment class by name, the tag "register_form", no arguments, a title string
        // and an icon to the SubActivity.
        SubActivity.startSubActivity(getActivity(), RegisterFormFragment.class.getName(),
                "register_form", null, R.string.label_sign_up, R.drawable.ic_menu_radio);
    }
}
