/*
 * Sends taps on the view it is set on to PlayerTracksContent, which asks for the next track.
 */
package com.zenbenex.multiradio.fragments.player;

import android.view.View;

class TracksNextClickListener implements View.OnClickListener {
    final PlayerTracksContent content;

    TracksNextClickListener(PlayerTracksContent content) {
        this.content = content;
    }

    public void onClick(View v) {
        content.onNextClick();
    }
}
