/*
 * Relays the group's checked button id, which is a stream index, to the fragment's onQualityChange
 * to switch streams.
 */
package com.zenbenex.multiradio.fragments.player.options;

import android.widget.RadioGroup;

class QualityChangeListener implements RadioGroup.OnCheckedChangeListener {
    final OptionsRadioFragment fragment;

    QualityChangeListener(OptionsRadioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        fragment.onQualityChange(checkedId);
    }
}
