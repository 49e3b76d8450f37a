/*
 * Click handler for the audio buffer settings row; it makes the radio settings fragment open the
 * audio buffer size dialog.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.view.View;

class AudioBufferClickListener implements View.OnClickListener {
    final SectionSettingsRadioFragment fragment;

    AudioBufferClickListener(SectionSettingsRadioFragment sectionSettingsRadioFragment) {
        fragment = sectionSettingsRadioFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onAudioBufferClick();
    }
}
