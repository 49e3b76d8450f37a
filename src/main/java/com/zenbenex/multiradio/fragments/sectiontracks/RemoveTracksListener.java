/*
 * Deletes the tracks chosen through the remove context action. Each id is mapped to an adapter
 * item and removed through the fragment, then the list is refreshed and a media rescan is sent.
 */
package com.zenbenex.multiradio.fragments.sectiontracks;

import com.zenbenex.multiradio.fragments.Utils;
import com.zenbenex.radiostreaming.handlers.MediaData;

import java.util.ArrayList;
import java.util.List;

class RemoveTracksListener implements Utils.OnRemoveListener {
    final SectionTracksFragment fragment;


    RemoveTracksListener(SectionTracksFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void remove(long[] ids) {
        if (fragment.adapter != null) {
            // Every id is resolved to an item before any removal, so all lookups use the list as
            // it was before the first item was removed.
            List<MediaData> items = new ArrayList<MediaData>();
            for (int i = 0; i < ids.length; i++) {
                items.add(fragment.adapter.getItem((int) ids[i]));
            }
            for (MediaData data : items) {
                fragment.removeMedia(data);
            }
            fragment.adapter.notifyDataSetChanged();
            fragment.mediaHelper.sendRescanMedia();
            // If the removal leaves the list empty, it switches to the empty-list text.
            if(fragment.adapter.getCount() == 0){
                fragment.ensureListView();
            }
        }
    }
}
