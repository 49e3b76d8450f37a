package com.zenbenex.multiradio.fragments.player;

import com.zenbenex.filteredview.MultiCheckableImageView;

/**
 * Passes each new state of the repeat button to PlayerTracksContent, which maps it to a playback
 * method and sends it.
 */
class RepeatStateListener implements
        MultiCheckableImageView.OnStateChangeListener {

    final PlayerTracksContent content;

    RepeatStateListener(PlayerTracksContent content) {
        this.content = content;
    }

    public void onStateChanged(MultiCheckableImageView compoundButton,
            int state) {
        content.onPlaybackOptionStateChange(state);
    }
}
