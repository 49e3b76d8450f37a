/*
 * Turns a seek bar position into a millisecond buffer value scaled to maxValue and shows it as
 * text in a SettingsBufferView. The fragment is used only to look up the localized milliseconds
 * label, and touch start and stop do nothing.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.widget.SeekBar;

import com.zenbenex.multiradio.views.SettingsBufferView;
import com.multiradio.R;

/**
 * {@link SeekBar.OnSeekBarChangeListener} implementation to control {@link SettingsBufferView}
 */
class SettingsBufferSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SectionSettingsRadioFragment fragment;
    final int maxValue;
    final SettingsBufferView valueView;


    SettingsBufferSeekListener(SectionSettingsRadioFragment fragment, int maxValue, SettingsBufferView valueView) {
        this.fragment = fragment;
        this.maxValue = maxValue;
        this.valueView = valueView;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Scales progress to the range 0 to maxValue: with maxValue 5000, progress 30 and a bar
        // max of 100, this gives 1500.0, which is shown as "1500" plus the label.
        double bufferValue = 1.0 * (maxValue * progress) / seekBar.getMax();
        valueView.setValueText((int) bufferValue + " " + fragment.getResources().getString(R.string.label_milliseconds));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
