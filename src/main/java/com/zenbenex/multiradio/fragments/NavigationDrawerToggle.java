/*
 * Drawer toggle that lets the base class update its own state first. It then marks the fragment's
 * drawer as learned on open, and invalidates the host activity's options menu on each open and
 * close.
 */
package com.zenbenex.multiradio.fragments;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity,
                           DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes,
                           int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes,
                closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // The isAdded check comes after super, so the toggle's own state still updates. Only the
        // activity work is skipped, because getActivity returns null once the fragment is
        // detached.
        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!fragment.isAdded()) {
            return;
        }

        // drawerLearned only goes from false to true here; the toggle never resets it.
        if (!fragment.drawerLearned) {
            fragment.drawerLearned = true;
        }

        fragment.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }
}
