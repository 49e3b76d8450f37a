/*
 * Forwards a provider's bitmap to the ImageViewLoadListener only while the request is still
 * current.
 */
package com.zenbenex.multiradio.domain;

import android.graphics.Bitmap;

// Image response from remote side
class ImageResponseListener implements BitmapListener {
    final ImageViewLoadListener listener;
    final String url;

    ImageResponseListener(ImageViewLoadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void onResponse(Bitmap bitmap, boolean success) {
        // Reference comparison works because loadImage stores this exact String as currentUrl;
        // after cancel or a newer request it no longer matches, and a stale reply is dropped.
        if(listener.currentUrl == url) {
            listener.onImage(listener.image, bitmap, success);
        }
    }
}
