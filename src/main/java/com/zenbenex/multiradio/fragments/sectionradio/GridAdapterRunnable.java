/*
 * Deferred task that binds a paged adapter to the grid fragment's grid view when it runs.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import com.zenbenex.radio.adapters.PagedAdapter;

class GridAdapterRunnable implements Runnable {
    final RadioContainerGridFragament fragment;
    final PagedAdapter adapter;

    GridAdapterRunnable(RadioContainerGridFragament fragment, PagedAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        fragment.gridView.setAdapter(adapter);
        // The same object is also set as the scroll listener, which compiles only because
        // PagedAdapter implements the scroll listener interface.
        fragment.gridView.setOnScrollListener(adapter);
    }
}
