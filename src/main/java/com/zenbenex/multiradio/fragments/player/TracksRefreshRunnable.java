/*
 * Runnable that, when run, calls startProgressUpdates on the PlayerTracksContent it was built
 * with.
 */
package com.zenbenex.multiradio.fragments.player;

class TracksRefreshRunnable implements Runnable {
    final PlayerTracksContent content;

    TracksRefreshRunnable(PlayerTracksContent content) {
        this.content = content;
    }

    @Override
    public void run() {
        content.startProgressUpdates();
    }
}
