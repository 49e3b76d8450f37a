/*
 * Sends taps on the view it is set on to the radio content's favorite handler, onFavoriteClick.
 */
package com.zenbenex.multiradio.fragments.player;

import android.view.View;

class RadioFavoriteClickListener implements View.OnClickListener {
    final PlayerRadioContent content;

    RadioFavoriteClickListener(PlayerRadioContent content) {
        this.content = content;
    }

    public void onClick(View v) {
        content.onFavoriteClick();
    }
}
