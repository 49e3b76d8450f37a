/*
 * Deferred task, posted by the list fragment's setAdapter, that binds a paged adapter to the list
 * view as both its data source and its scroll listener.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import com.zenbenex.radio.adapters.PagedAdapter;

class ListAdapterRunnable implements Runnable {
    final RadioConteinerListFragment fragment;
    final PagedAdapter adapter;

    ListAdapterRunnable(RadioConteinerListFragment fragment, PagedAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // The list view field is read only when the task runs, not when it is posted.
        fragment.listView.setAdapter(adapter);
        fragment.listView.setOnScrollListener(adapter);
    }
}
