/*
 * Click listener that forwards a tap on its view to the equalizer fragment's onResetClick handler.
 */
package com.zenbenex.multiradio.fragments;

import android.view.View;

class EqualizerResetClickListener implements View.OnClickListener {
    final EqualizerFragment fragment;

    EqualizerResetClickListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onResetClick();
    }
}
