/*
 * Drawer click handler that only stores the clicked item's identifier as MainActivity's current
 * section; the section is shown later, when the drawer closes.
 */
package com.zenbenex.multiradio.activities;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

class MainDrawerItemClickListener implements Drawer.OnDrawerItemClickListener {
    final MainActivity activity;

    MainDrawerItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        // setupDrawer assigns small section numbers as identifiers, so narrowing the long to int
        // keeps them intact.
        int section = (int) drawerItem.getIdentifier();
        activity.setCurrentSection(section);
        // Returning false leaves the drawer's own click handling in place.
        return false;
    }
}
