/*
 * Runnable that, when run, checks whether the drawer layout's start-side drawer is open. If it is,
 * it reports a slide offset of 1 to the blur listener.
 */
package com.zenbenex.multiradio.activities;

import android.view.Gravity;

import com.mikepenz.materialdrawer.Drawer;

import utils.BlurListener;

class DrawerOpenNotifier implements Runnable {

    final MainActivity activity;
    final Drawer drawer;
    final BlurListener listener;

    DrawerOpenNotifier(MainActivity activity, Drawer drawer,
                       BlurListener listener) {
        this.activity = activity;
        this.drawer = drawer;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Offset 1 stands for a fully open drawer. A closed drawer produces no call at all.
        if (drawer.getDrawerLayout().isDrawerOpen(Gravity.START))
            listener.onDrawerSlide(drawer.getDrawerLayout(), 1);
    }
}
