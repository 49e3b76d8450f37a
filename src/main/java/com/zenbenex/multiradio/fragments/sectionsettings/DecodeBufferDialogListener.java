/*
 * OK-button handler of the decode buffer dialog; it converts the seek bar position into
 * milliseconds and passes the value to setDecodeBuffer.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.content.DialogInterface;

import com.zenbenex.multiradio.views.SettingsBufferView;

class DecodeBufferDialogListener implements DialogInterface.OnClickListener {
    final SectionSettingsRadioFragment fragment;
    final SettingsBufferView bufferView;

    DecodeBufferDialogListener(SectionSettingsRadioFragment sectionSettingsRadioFragment, SettingsBufferView bufferView) {
        fragment = sectionSettingsRadioFragment;
        this.bufferView = bufferView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Progress maps linearly onto 0 to 5000 ms; for example, progress 30 of max 100 gives
        // 30*5000/100 = 1500.
        fragment.setDecodeBuffer((int) (1.0 * (bufferView.getSeekBar().getProgress() * 5000) / bufferView.getSeekBar().getMax()));
    }
}
