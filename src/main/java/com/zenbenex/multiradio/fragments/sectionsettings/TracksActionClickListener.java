/*
 * On a click, asks the tracks settings fragment to show its storage picker for the storage list
 * given at construction, which is held by reference.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.view.View;

import java.util.List;

class TracksActionClickListener implements View.OnClickListener {
    final SectionSettingsTracksFragment fragment;
    final List<String> storages;


    TracksActionClickListener(SectionSettingsTracksFragment fragment, List<String> storages) {
        this.fragment = fragment;
        this.storages = storages;
    }


    @Override
    public void onClick(View v) {
        fragment.showStoragePicker(storages);
    }
}
