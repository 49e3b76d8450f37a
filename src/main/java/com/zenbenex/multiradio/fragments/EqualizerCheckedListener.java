/*
 * Passes a compound button's new checked state straight to the equalizer fragment's setEqEnabled
 * each time it changes.
 */
package com.zenbenex.multiradio.fragments;

import android.widget.CompoundButton;

class EqualizerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EqualizerFragment fragment;

    EqualizerCheckedListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.setEqEnabled(isChecked);
    }
}
