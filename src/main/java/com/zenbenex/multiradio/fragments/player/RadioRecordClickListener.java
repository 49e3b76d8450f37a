/*
 * Sends taps on the view it is set on to the radio content's record handler, onRecordClick.
 */
package com.zenbenex.multiradio.fragments.player;

import android.view.View;

class RadioRecordClickListener implements View.OnClickListener {
    final PlayerRadioContent content;

    RadioRecordClickListener(PlayerRadioContent content) {
        this.content = content;
    }

    public void onClick(View v) {
        content.onRecordClick();
    }
}
