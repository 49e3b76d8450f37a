/*
 * Sends taps on the view it is set on to the radio content's play handler, onPlayClick.
 */
package com.zenbenex.multiradio.fragments.player;

import android.view.View;

class RadioPlayClickListener implements View.OnClickListener {
    final PlayerRadioContent content;

    RadioPlayClickListener(PlayerRadioContent content) {
        this.content = content;
    }

    public void onClick(View v) {
        content.onPlayClick();
    }
}
