/*
 * Runnable with the same effect as NavigationDrawerSyncStateRunnable: it calls syncState on the
 * navigation drawer fragment's drawer toggle.
 */
package com.zenbenex.multiradio.fragments;

class NavigationDrawerSyncStateRunnableAlt implements Runnable {
    final NavigationDrawerFragment fragment;

    NavigationDrawerSyncStateRunnableAlt(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
