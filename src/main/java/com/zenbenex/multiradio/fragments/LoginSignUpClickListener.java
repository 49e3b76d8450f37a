/*
 * Click listener that forwards a tap on its view to the login form fragment's onSignUpClick
 * handler.
 */
package com.zenbenex.multiradio.fragments;

import android.view.View;

class LoginSignUpClickListener implements View.OnClickListener {
    final LoginFormFragment fragment;

    LoginSignUpClickListener(LoginFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onSignUpClick();
    }
}
