/*
 * Deferred task that passes the fragment's current adapter field back into its setAdapter, reading
 * the field when the task runs rather than when it is posted.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

class SetAdapterRunnable implements Runnable {
    final RadioContainerFragment fragment;

    SetAdapterRunnable(RadioContainerFragment radioContainerFragment) {
        fragment = radioContainerFragment;
    }

    @Override
    public void run() {
        fragment.setAdapter(fragment.adapter);
    }
}
