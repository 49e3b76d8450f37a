/*
 * Turns channel handler view callbacks into short toast messages through the Toasts helper, so
 * stream and memory problems reach the user on screen. The stored service reference is not read by
 * any method shown.
 */
package com.zenbenex.multiradio.service;

import android.content.Context;

import com.zenbenex.multiradio.messages.Toasts;
import com.zenbenex.radio.service.handlers.ChannelHandler;

class ChannelToastView implements ChannelHandler.ChannelHandlerView {
	final MultiRadioService service;
	ChannelToastView(MultiRadioService service) {
		this.service = service;
	}
	@Override
	public void showOutOfMemoryErrorMessage(Context context, OutOfMemoryError e) {
		// The toast text is the error's toString, which is the error class name followed by its
		// message when one is present.
		Toasts.showToast(context, e.toString());
	}

	@Override
	public void showStreamConnectionMessage(Context context) {
		Toasts.showStreamErrorMessage(context);
	}

	@Override
	public void showStreamErrorMessage(Context context, Exception e) {
		Toasts.showStreamErrorMessage(context, e);
	}

	@Override
	public void showStreamReConnectionMessage(Context context) {
		// A reconnection shows the same generic stream error toast as the first connection
		// message.
		Toasts.showStreamErrorMessage(context);
	}
}
