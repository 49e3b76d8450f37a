/*
 * Runnable that, when the progress bar fragment still has its list view, tells that list view it
 * has a focusable view available.
 */
package com.zenbenex.multiradio.fragments;

class ProgressBarFocusRunnable implements Runnable {
    final ProgressBarFragment fragment;

    ProgressBarFocusRunnable(ProgressBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.listView != null) {
            fragment.listView.focusableViewAvailable(fragment.listView);
        }
    }
}
