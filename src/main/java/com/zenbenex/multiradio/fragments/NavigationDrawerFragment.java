/*
 * Holds a drawer toggle and a flag for whether the user has opened the drawer, and passes a chosen
 * section id to the hosting activity through NavigationCallback. selectItem does nothing when the
 * activity is absent or does not implement that callback.
 */
package com.zenbenex.multiradio.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarDrawerToggle;

import com.zenbenex.multiradio.NavigationCallback;

/**
 * Navigation drawer whose sections are SectionGroup items. Nothing creates it: MainActivity builds
 * its drawer with MaterialDrawer.
 */
public class NavigationDrawerFragment extends Fragment {

    ActionBarDrawerToggle drawerToggle;

    /**
     * Set once the user has opened the drawer.
     */
    boolean drawerLearned;

    /**
     * Passes the checked section id to the activity when it is a NavigationCallback.
     */
    void selectItem(int checkedId) {
        FragmentActivity activity = getActivity();
        // instanceof is false for null, so a detached fragment drops the selection.
        if (activity instanceof NavigationCallback) {
            ((NavigationCallback) activity).onNavigationItemSelected(checkedId);
        }
    }
}
