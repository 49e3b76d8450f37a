/*
 * Passes each checked-state change of the checkable image to PlayerTracksContent.setShuffle, so
 * the toggle's state becomes the shuffle setting.
 */
package com.zenbenex.multiradio.fragments.player;

import com.zenbenex.filteredview.CheckableImageView;

class ShuffleCheckListener implements CheckableImageView.OnCheckedChangeListener {
    final PlayerTracksContent content;

    ShuffleCheckListener(PlayerTracksContent content) {
        this.content = content;
    }

    @Override
    public void onCheckedChanged(CheckableImageView checker, boolean isChecked) {
        content.setShuffle(isChecked);
    }
}
