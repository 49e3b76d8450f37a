package com.zenbenex.multiradio.appimpl;

import com.zenbenex.radio.domain.DbChannel;

/**
 * When run, hands a PagedAdapterChannelFinder match to that finder's callback.
 */
class ChannelFoundRunnable implements Runnable {
    final PagedAdapterChannelFinder presenter;
    final int index;
    final DbChannel channel;

    ChannelFoundRunnable(PagedAdapterChannelFinder presenter, int index, DbChannel channel) {
        this.presenter = presenter;
        this.index = index;
        this.channel = channel;
    }

    @Override
    public void run() {
        presenter.callback.onChannelFinded(index, channel);
    }

}
