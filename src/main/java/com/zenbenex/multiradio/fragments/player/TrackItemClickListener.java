/*
 * Passes the tapped row's position to PlayerTrackListFragment, which stops the track if it is
 * playing or else starts playback there.
 */
package com.zenbenex.multiradio.fragments.player;

import android.view.View;
import android.widget.AdapterView;

class TrackItemClickListener implements AdapterView.OnItemClickListener {
    final PlayerTrackListFragment content;

    TrackItemClickListener(PlayerTrackListFragment content) {
        this.content = content;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        content.onMediaItemClick(position);
    }
}
