/*
 * Turns user drags on a volume SeekBar into a volume from 0 to 1 for the content fragment.
 */
package com.zenbenex.multiradio.fragments.player;

import android.widget.SeekBar;

class PlayerVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerContentBaseFragment content;

    PlayerVolumeSeekBarListener(PlayerContentBaseFragment content) {
        this.content = content;
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser) {
            // Only changes made by the user count; e.g. progress 30 of max 100 gives 0.3.
            float volume = progress / (seekBar.getMax() * 1f);
            content.onVolumeChange(volume);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
