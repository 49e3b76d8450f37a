/*
 * Posted by ListChannelFinder when a match is found; running it passes the matched position and
 * channel to that finder's callback on the Handler's thread.
 */
package com.zenbenex.multiradio.appimpl;

import com.zenbenex.radio.domain.DbChannel;

class ListChannelFoundRunnable implements Runnable {
    final ListChannelFinder finder;
    final int index;
    final DbChannel channel;

    ListChannelFoundRunnable(ListChannelFinder finder, int index, DbChannel channel) {
        this.finder = finder;
        this.index = index;
        this.channel = channel;
    }

    @Override
    public void run() {
        finder.callback.onChannelFinded(index, channel);
    }

}
