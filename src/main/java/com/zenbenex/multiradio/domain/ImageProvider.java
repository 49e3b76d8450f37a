/*
 * Two ways to start an image load, the second with a target width and height; both return a handle
 * that can cancel the load.
 */
package com.zenbenex.multiradio.domain;

/**
 * Loads an image from a url (a string containing "://") or from a file path.
 */
public interface ImageProvider {
    ProviderRequest getImage(String url, BitmapListener listener);
    ProviderRequest getImage(String url, int width, int height, BitmapListener listener);
}
