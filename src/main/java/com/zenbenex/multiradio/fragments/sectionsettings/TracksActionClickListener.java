package com.zenbenex.multiradio.fragments.sectionsettings;

import android.view.View;

import java.util.List;

/**
 * Opens the fragment's storage picker for the list given at construction.
 */
class TracksActionClickListener implements View.OnClickListener {
    final SectionSettingsTracksFragment fragment;
    final List tracks;


    TracksActionClickListener(SectionSettingsTracksFragment fragment, List tracks) {
        this.fragment = fragment;
        this.tracks   = tracks;
    }


    @Override
    public void onClick(View v) {
        fragment.showStoragePicker(tracks);
    }
}
