package com.zenbenex.multiradio.domain;

// Image load request can be asynchronous if there is no known image size
class DeferredImageRequest implements Runnable {
    final ImageViewLoadListener listener;
    final String url;

    DeferredImageRequest(ImageViewLoadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        // retry=true stops a still-unmeasured view from posting itself again without end.
        listener.loadImage(url, true);
    }
}
