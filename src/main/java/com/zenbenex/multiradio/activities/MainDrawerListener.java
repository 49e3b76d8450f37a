/*
 * Drawer listener that passes open, slide and close events to the blur effect and, when the drawer
 * closes, shows whichever section MainActivity has recorded.
 */
package com.zenbenex.multiradio.activities;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;

import utils.BlurListener;

class MainDrawerListener implements Drawer.OnDrawerListener {
    final MainActivity activity;
    final BlurListener blurListener;

    MainDrawerListener(MainActivity activity, BlurListener blurListener) {
        this.activity = activity;
        this.blurListener = blurListener;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        blurListener.onDrawerClosed(drawerView);
        // Closing the drawer without a click shows the current section again, reusing its fragment
        // by tag; if the recorded value is -1, nothing happens.
        activity.showSection(activity.currentSectionId);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        blurListener.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        blurListener.onDrawerSlide(drawerView, slideOffset);
    }
}
