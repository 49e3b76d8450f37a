/*
 * Forwards a list row click, with its parent, view, position and id, to the fragment, which plays
 * the track and opens the player.
 */
package com.zenbenex.multiradio.fragments.sectiontracks;

import android.view.View;
import android.widget.AdapterView;

class TrackItemClickListener implements AdapterView.OnItemClickListener {
    final SectionTracksFragment fragment;


    TrackItemClickListener(SectionTracksFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        fragment.onListItemClick(parent, v, position, id);
    }
}
