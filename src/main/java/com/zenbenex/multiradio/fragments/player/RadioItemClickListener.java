/*
 * Starts the channel at the tapped list position through the list fragment's presenter; the row's
 * view and id are not used.
 */
package com.zenbenex.multiradio.fragments.player;

import android.view.View;
import android.widget.AdapterView;

class RadioItemClickListener implements AdapterView.OnItemClickListener {

    final PlayerRadioListFragment content;

    RadioItemClickListener(PlayerRadioListFragment content) {
        this.content = content;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        content.presenter.playChannelItem(position);
    }

}
