package com.zenbenex.multiradio.fragments.player;

import com.zenbenex.radio.pageloading.PageLoadListener;
import com.zenbenex.radiostreaming.handlers.MediaData;

import java.util.List;

/**
 * Serves the whole media list as a single page taken from the fragment.
 */
class TrackPageLoadListener implements PageLoadListener<MediaData> {
    final PlayerTrackListFragment content;

    TrackPageLoadListener(PlayerTrackListFragment content) {
        this.content = content;
    }

    @Override
    public List<MediaData> load(int count, int offset) {
        // Only the first page (offset 0) gets the list, which may still be null; all others get null.
        if (offset == 0) {
            return content.mediaList;
        }
        return null;
    }
}
