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
    public List<MediaData> load(int pageSize, int startItem) {
        // Only the first page (start item 0) returns the shared mediaList. Any other page gets an empty list.
        return startItem == 0 ? fragment.mediaList : new ArrayList<MediaData>();
    }
}
