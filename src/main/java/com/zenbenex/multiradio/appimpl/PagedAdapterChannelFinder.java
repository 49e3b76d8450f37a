/*
 * Performs the same search as ListChannelFinder, but over a PagedAdapter. It scans getItem from 0
 * up to getCount for the first DbChannel with the wanted id. It then posts a ChannelFoundRunnable
 * to the Handler or, with no Handler, calls the callback directly on the current thread. The count
 * and the scan both happen while holding the adapter's monitor, so the count read at the start
 * holds only against writers that lock the adapter too.
 */
package com.zenbenex.multiradio.appimpl;

import android.os.Handler;
import android.util.Log;

import com.zenbenex.radio.adapters.PagedAdapter;
import com.zenbenex.radio.domain.DbChannel;

final class PagedAdapterChannelFinder implements Runnable {
    final PagedAdapter adapter;
    final int channelId;
    final Handler handler;
    final FindItemTask.FindChannelCallback callback;

    PagedAdapterChannelFinder(PagedAdapter adapter, int channelId, Handler handler, FindItemTask.FindChannelCallback callback) {
        this.adapter = adapter;
        this.channelId = channelId;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean found = false;
        int adapterCount;
        DbChannel channel;
        synchronized (adapter) {
            adapterCount = adapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                channel = (DbChannel) adapter.getItem(i);
                if (channel.dbData.id == channelId) {
                    found = true;
                    if (handler != null) {
                        handler.post(new ChannelFoundRunnable(this, i, channel));
                    } else {
                        callback.onChannelFinded(i, channel);
                    }
                    break;
                }
            }
            // A missing id is only logged; the callback is not called, so the caller gets no
            // signal.
            if (!found) {
                Log.i(getClass().getName(), "channel with id = " + channelId + " not found in list of "
                        + adapterCount);
            }
        }
    }
}
