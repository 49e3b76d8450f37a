package com.zenbenex.multiradio.appimpl;

import com.zenbenex.radio.domain.DbChannel;

/**
 * When run, hands a ListChannelFinder match to that finder's callback.
 */
class ListChannelFoundRunnable implements Runnable {
    final ListChannelFinder presenter;
    final int index;
    final DbChannel channel;

    ListChannelFoundRunnable(ListChannelFinder presenter, int index, DbChannel channel) {
        this.presenter = presenter;
        this.index = index;
        this.channel = channel;
    }

    @Override
    public void run() {
        presenter.callback.onChannelFinded(index, channel);
    }

}
