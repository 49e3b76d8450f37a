/*
 * Loads images for a BitmapListener: strings containing :// go through Picasso asynchronously, and
 * anything else is read as a local file path. Each call returns a ProviderRequest, which can
 * cancel a Picasso load.
 */
package com.zenbenex.multiradio.appimpl;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenbenex.multiradio.domain.BitmapListener;
import com.zenbenex.multiradio.domain.ImageProvider;
import com.zenbenex.multiradio.domain.ProviderRequest;
import com.zenbenex.radio.utils.BitmapHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoImageProvider implements ImageProvider {
    private final Picasso picasso;

    public PicassoImageProvider(Context context) {
        picasso = Picasso.with(context);
    }

    @Override
    public ProviderRequest getImage(String url, BitmapListener bitmapListener) {
        if (url != null) {
            if (url.contains("://")) { // remote url, load with Picasso
                final PicassoBitmapTarget picassoBitmapTarget =
                        new PicassoBitmapTarget(this, bitmapListener, url);
                picasso.load(url).noPlaceholder().into(picassoBitmapTarget);

                return new PicassoRequestToken(picasso, picassoBitmapTarget);
            } else { // else try to read from file
                // Read synchronously on the calling thread with 0, 0 passed as the size; if
                // reading fails, the listener is never called.
                Bitmap bitmap = BitmapHelper.readBitmap(url, 0,0);
                if (bitmap != null) {
                    bitmapListener.onResponse(bitmap, true);
                }
            }
        }
        // Reached for null or local paths; this token holds no target, so its cancel does nothing.
        return new PicassoRequestToken();
    }

    @Override
    public ProviderRequest getImage(String iconPath, int width, int height, BitmapListener bitmapListener) {
        // Width and height are ignored, so both overloads load the image the same way.
        return getImage(iconPath, bitmapListener);
    }

    public static class PicassoRequestToken implements ProviderRequest {
        private Picasso picasso;
        private Target target;

        public PicassoRequestToken() {
        }

        @Override
        public void cancel() {
            // Only tokens built with a Picasso target cancel anything.
            if (target != null) {
                picasso.cancelRequest(target);
            }
        }

        public PicassoRequestToken(Picasso picasso, Target target) {
            this.picasso = picasso;
            this.target = target;
        }
    }
}
