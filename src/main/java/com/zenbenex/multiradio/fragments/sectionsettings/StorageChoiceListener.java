/*
 * Handles a pick in the storage choice dialog. The clicked index selects a storage string from the
 * adapter, which is passed to the fragment and shown as the chosen text in its records view.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

class StorageChoiceListener implements DialogInterface.OnClickListener {
    final SectionSettingsTracksFragment fragment;
    final ArrayAdapter<String> adapter;


    StorageChoiceListener(SectionSettingsTracksFragment fragment, ArrayAdapter<String> adapter) {
        this.fragment = fragment;
        this.adapter  = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String storage = adapter.getItem(which);
        fragment.setStorage(storage);
        fragment.recordsView.setChoseText(storage);
    }
}
