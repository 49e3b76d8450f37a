/*
 * Starts each channel lookup on a new background thread, handing the finder the target id, a
 * Handler and the callback, which reports a position and a channel. A null adapter or list starts
 * no thread, so the callback is never invoked.
 */
package com.zenbenex.multiradio.appimpl;

import android.os.Handler;

import com.zenbenex.radio.adapters.PagedAdapter;
import com.zenbenex.radio.domain.DbChannel;

import java.util.List;

public class FindItemTask {

    public static void findChannelAdapterId(PagedAdapter<DbChannel> adapter, int uniqueId,
                                            FindChannelCallback findChannelCallback, Handler handler) {
        if (adapter != null) {
            new Thread(new PagedAdapterChannelFinder(adapter, uniqueId, handler, findChannelCallback)).start();
        }
    }

    public static void findChannelAdapterId(List<DbChannel> list, int uniqueId,
                                            FindChannelCallback findChannelCallback, Handler handler) {
        if (list != null) {
            new Thread(new ListChannelFinder(list, uniqueId, handler, findChannelCallback)).start();
        }
    }

    public static interface FindChannelCallback {
        public void onChannelFinded(int position, DbChannel channel);
    }
}
