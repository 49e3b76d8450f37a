/*
 * Click listener that forwards a tap on its view to the registration form fragment's onAccept
 * method.
 */
package com.zenbenex.multiradio.fragments;

import android.view.View;

class RegisterFormAcceptClickListener implements View.OnClickListener {
    final RegisterFormFragment fragment;

    RegisterFormAcceptClickListener(RegisterFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onAccept();
    }
}
