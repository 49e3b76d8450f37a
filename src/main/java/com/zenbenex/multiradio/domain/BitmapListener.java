/*
 * A single callback for an image load, carrying the bitmap and whether the load succeeded.
 */
package com.zenbenex.multiradio.domain;

import android.graphics.Bitmap;

/**
 * Receives an image result. A null bitmap with false means failure.
 */
public interface BitmapListener {
    void onResponse(Bitmap bitmap, boolean success);
}
