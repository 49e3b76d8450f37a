/*
 * OK-button handler of the audio buffer dialog; it turns the seek bar position into milliseconds
 * and stores the result through the settings fragment.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.content.DialogInterface;

import com.zenbenex.multiradio.views.SettingsBufferView;

class AudioBufferDialogListener implements DialogInterface.OnClickListener {
    final SectionSettingsRadioFragment fragment;
    final SettingsBufferView bufferView;

    AudioBufferDialogListener(SectionSettingsRadioFragment sectionSettingsRadioFragment, SettingsBufferView bufferView) {
        fragment = sectionSettingsRadioFragment;
        this.bufferView = bufferView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Progress maps linearly onto 0 to 5000 ms; for example, progress 50 of max 100 gives
        // 50*5000/100 = 2500.
        fragment.setAudioBuffer((int) (1.0 * (bufferView.getSeekBar().getProgress() * 5000) / bufferView.getSeekBar().getMax()));
    }
}
