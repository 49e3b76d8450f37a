/*
 * Click listener that forwards a tap on its view to the login form fragment's onSignInClick
 * handler.
 */
package com.zenbenex.multiradio.fragments;

import android.view.View;

class LoginSignInClickListener implements View.OnClickListener {
    final LoginFormFragment fragment;

    LoginSignInClickListener(LoginFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onSignInClick();
    }
}
