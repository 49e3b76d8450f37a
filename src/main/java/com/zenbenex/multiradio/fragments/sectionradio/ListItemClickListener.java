/*
 * Relays list row taps to the list fragment's onListItemClick, passing all four arguments
 * unchanged so the fragment decides what a tap does.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener{
    final RadioConteinerListFragment fragment;

    ListItemClickListener(RadioConteinerListFragment radioConteinerListFragment) {
        fragment = radioConteinerListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onListItemClick(parent, view, position, id);
    }
}
