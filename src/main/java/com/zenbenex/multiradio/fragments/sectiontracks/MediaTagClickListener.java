/*
 * Handles clicks on a media row's control by reading the MediaData stored as the view's tag and
 * handing it to the fragment, which starts or stops its playback.
 */
package com.zenbenex.multiradio.fragments.sectiontracks;

import android.view.View;

import com.zenbenex.radiostreaming.handlers.MediaData;

class MediaTagClickListener implements View.OnClickListener {
    final SectionTracksFragment fragment;


    MediaTagClickListener(SectionTracksFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        MediaData mediaData = (MediaData) v.getTag();
        fragment.onMediaClick(mediaData);
    }
}
