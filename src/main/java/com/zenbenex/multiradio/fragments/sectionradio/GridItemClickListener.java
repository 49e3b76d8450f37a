/*
 * Forwards a tap on a grid cell to the fragment's radio list presenter, which expands the channel
 * at the tapped position; the view and row id are not used.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final RadioContainerGridFragament fragment;

    GridItemClickListener(RadioContainerGridFragament fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.getRadioListPresenter().expandChannelItem(position);
    }
}
