/*
 * Click handler for the decode buffer settings row; it makes the radio settings fragment open the
 * decode buffer size dialog.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.view.View;

class DecodeBufferClickListener implements View.OnClickListener {
    final SectionSettingsRadioFragment fragment;

    DecodeBufferClickListener(SectionSettingsRadioFragment sectionSettingsRadioFragment) {
        fragment = sectionSettingsRadioFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onDecodeBufferClick();
    }
}
