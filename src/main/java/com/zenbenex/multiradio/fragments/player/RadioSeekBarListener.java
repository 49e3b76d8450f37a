/*
 * Seeks within the radio buffer when the user drags the buffer bar, and shows the offset that
 * results as a negative time.
 */
package com.zenbenex.multiradio.fragments.player;

import android.widget.SeekBar;

import com.zenbenex.radiostreaming.utils.TimeFormater;

class RadioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerRadioContent content;

    RadioSeekBarListener(PlayerRadioContent content) {
        this.content = content;
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser && content.playbackData != null) {
            // The bar counts from its right end: with max 100, progress 75 gives 25 and a factor
            // of 0.25, and progress at max gives 0. Nothing happens until playback data exists.
            double inverseProgress = content.bufferBar.getMax() - progress;
            double progressFactor = inverseProgress * 1.0
                    / content.bufferBar.getMax();
            int bufferCurrentPosition = content.seekByProgress(progressFactor,
                    content.playbackData);
            content.bufferTime.setText(TimeFormater
                    .millisecondsToTimeString(-bufferCurrentPosition));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
