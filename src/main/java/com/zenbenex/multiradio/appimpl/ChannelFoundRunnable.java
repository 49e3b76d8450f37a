/*
 * Carries one match found by PagedAdapterChannelFinder onto a Handler. When run, it passes the
 * stored position and channel to that finder's callback, on the thread the Handler belongs to.
 */
package com.zenbenex.multiradio.appimpl;

import com.zenbenex.radio.domain.DbChannel;

class ChannelFoundRunnable implements Runnable {
    final PagedAdapterChannelFinder finder;
    final int index;
    final DbChannel channel;

    ChannelFoundRunnable(PagedAdapterChannelFinder finder, int index, DbChannel channel) {
        this.finder = finder;
        this.index = index;
        this.channel = channel;
    }

    @Override
    public void run() {
        finder.callback.onChannelFinded(index, channel);
    }

}
