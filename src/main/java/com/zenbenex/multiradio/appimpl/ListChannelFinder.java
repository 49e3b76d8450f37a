/*
 * Searches a plain list for the first DbChannel whose database id equals channelId and reports its
 * position to a FindItemTask callback. With a Handler, the result is posted through
 * ListChannelFoundRunnable, so the callback runs on the Handler's thread. Without one, the
 * callback runs at once on the caller's thread. The scan holds the list's monitor, so writers that
 * also lock the list cannot change it mid-scan.
 */
package com.zenbenex.multiradio.appimpl;

import android.os.Handler;
import android.util.Log;

import com.zenbenex.radio.domain.DbChannel;

import java.util.List;

final class ListChannelFinder implements Runnable {
    final List list;
    final int channelId;
    final Handler handler;
    final FindItemTask.FindChannelCallback callback;

    ListChannelFinder(List list, int channelId, Handler handler, FindItemTask.FindChannelCallback callback) {
        this.list = list;
        this.channelId = channelId;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean found = false;
        int adapterCount;
        DbChannel channel;
        synchronized (list) {
            adapterCount = list.size();
            for (int i = 0; i < adapterCount; i++) {
                // Every element must be a DbChannel; any other type throws ClassCastException
                // here.
                channel = (DbChannel) list.get(i);
                if (channel.dbData.id == channelId) {
                    found = true;
                    if (handler != null) {
                        handler.post(new ListChannelFoundRunnable(this, i, channel));
                    } else {
                        // This direct call runs while the list lock is still held.
                        callback.onChannelFinded(i, channel);
                    }
                    break;
                }
            }
            if (!found) {
                Log.i(getClass().getName(), "channel with id = " + channelId + " not found in list of "
                        + adapterCount);
            }
        }
    }
}
