/*
 * Taps on the view it is set on share the current station through PlayerRadioContent.shareStation.
 */
package com.zenbenex.multiradio.fragments.player;

import android.view.View;

class RadioSecondaryClickListener implements View.OnClickListener {
    final PlayerRadioContent content;

    RadioSecondaryClickListener(PlayerRadioContent content) {
        this.content = content;
    }

    public void onClick(View v) {
        content.shareStation();
    }
}
