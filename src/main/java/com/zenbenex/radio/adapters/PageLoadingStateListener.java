/*
 * Callbacks through which a pager reports loading start, end and item counts.
 */
package com.zenbenex.radio.adapters;

public interface PageLoadingStateListener {
    void onStartLoading();
    void onStopLoading(int count);
    void onItemCountChange(int count);
}
