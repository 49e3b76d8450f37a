/*
 * Sends taps on the view it is set on to PlayerTracksContent, which asks for the previous track.
 */
package com.zenbenex.multiradio.fragments.player;

import android.view.View;

class TracksPreviousClickListener implements View.OnClickListener {
    final PlayerTracksContent content;

    TracksPreviousClickListener(PlayerTracksContent content) {
        this.content = content;
    }

    public void onClick(View v) {
        content.onPreviousClick();
    }
}
