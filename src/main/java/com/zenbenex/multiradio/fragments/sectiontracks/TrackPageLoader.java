package com.zenbenex.multiradio.fragments.sectiontracks;

import com.zenbenex.radio.pageloading.PageLoadListener;
import com.zenbenex.radiostreaming.handlers.MediaData;

import java.util.ArrayList;
import java.util.List;

class TrackPageLoader implements PageLoadListener<MediaData> {
    final SectionTracksFragment fragment;


    TrackPageLoader(SectionTracksFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public List<MediaData> load(int startItem, int pageSize) {
        // Only a page size of 0 returns the shared mediaList. Any other size gets an empty list.
        return pageSize == 0 ? fragment.mediaList : new ArrayList<MediaData>();
    }
}
