/*
 * A stream filter that leaves each buffer untouched and returns the same read length it was given.
 * The stored service is not read.
 */
package com.zenbenex.multiradio.service;

import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.service.handlers.ChannelHandler;

class PassThroughStreamFilter implements ChannelHandler.ChannelHandlerStreamFilter {
	final MultiRadioService service;
	PassThroughStreamFilter(MultiRadioService service) {
		this.service = service;
	}
	@Override
	public int onStream(DataModel.StreamData[] buffer, int readLength) {
		return readLength;
	}
}
