/*
 * Sends taps on the play view to PlayerTracksContent, which sends play or pause based on status.
 */
package com.zenbenex.multiradio.fragments.player;

import android.view.View;

class TracksPlayClickListener implements View.OnClickListener {
    final PlayerTracksContent content;

    TracksPlayClickListener(PlayerTracksContent content) {
        this.content = content;
    }

    public void onClick(View v) {
        content.onPlayClick();
    }
}
