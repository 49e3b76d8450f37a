package com.zenbenex.multiradio.fragments.player;

/**
 * Work posted to refresh the radio content's record time each time it runs.
 */
class RadioUpdateRunnable implements Runnable {
    final PlayerRadioContent content;

    RadioUpdateRunnable(PlayerRadioContent content) {
        this.content = content;
    }

    public void run() {
        content.updateRecordTime();
    }
}
