/*
 * Forwards a section group's checked-item change to the navigation drawer fragment, passing the
 * checked item unchanged to selectItem.
 */
package com.zenbenex.multiradio.fragments;

import com.zenbenex.multiradio.views.SectionGroup;

class NavigationSectionCheckListener implements SectionGroup.OnCheckedChangeListener {
    final NavigationDrawerFragment fragment;

    NavigationSectionCheckListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(SectionGroup group, int checkedItem) {
        fragment.selectItem(checkedItem);
    }
}
