/*
 * Persists the reconnect switch: each toggle saves the new checked state at once through
 * ChannelHandler, using the hosting activity as context.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.widget.CompoundButton;

import com.zenbenex.radio.service.handlers.ChannelHandler;

class ReconnectCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SectionSettingsRadioFragment fragment;
    ReconnectCheckListener(SectionSettingsRadioFragment sectionSettingsRadioFragment) {
        fragment = sectionSettingsRadioFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes on every change, including any checked state set while this listener is attached.
        ChannelHandler.saveReconnectionEnabled(fragment.getActivity(), isChecked);
    }
}
