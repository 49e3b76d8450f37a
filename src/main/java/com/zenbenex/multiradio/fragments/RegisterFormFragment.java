/*
 * Registration form fragment that inflates its layout and keeps references to the email, password
 * and confirm-password fields. It wires the sign-up button to onAccept through a click listener.
 */
package com.zenbenex.multiradio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.multiradio.R;

public class RegisterFormFragment extends Fragment {

    private EditText confirmPasswordField;
    private EditText emailField;
    private EditText passwordField;

    protected void onAccept() {
        // Only writes a log line at error level under the tag "registration". Being protected, it
        // can be overridden, and the override then runs on each tap.
        Log.e("registration", "onAccept");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_settings_cloud_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField = (EditText) view.findViewById(R.id.email);
        passwordField = (EditText) view.findViewById(R.id.password);
        confirmPasswordField = (EditText) view.findViewById(R.id.confirm_password);
        // The button lookup assumes the layout contains signUpBtn; findViewById returns null
        // otherwise.
        view.findViewById(R.id.signUpBtn).setOnClickListener(new RegisterFormAcceptClickListener(this));
    }
}
