/*
 * Receives a loaded cover image, stores it on the notification handler, and rebuilds the radio
 * notification with the last known radio status so the new image shows.
 */
package com.zenbenex.multiradio.service;

import android.graphics.Bitmap;

import com.zenbenex.multiradio.domain.BitmapListener;

class CoverBitmapListener implements BitmapListener {
	final NotificationHandler handler;
	CoverBitmapListener(NotificationHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResponse(Bitmap imageBitmap, boolean value) {
		handler.coverBitmap = imageBitmap;
		handler.updateRadioPlayback(handler.radioPlaybackStatus);
	}
}
