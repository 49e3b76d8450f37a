/*
 * Adapts Picasso's Target callbacks to a BitmapListener, which can be called more than once per
 * load. First it gets (null, true) when loading starts. Then it gets the bitmap, with a flag that
 * is true only if Picasso served it from memory, or (null, false) on failure, which also logs the
 * url.
 */
package com.zenbenex.multiradio.appimpl;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenbenex.multiradio.domain.BitmapListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class PicassoBitmapTarget implements Target {
    final PicassoImageProvider provider;
    final BitmapListener listener;
    final String url;

    PicassoBitmapTarget(PicassoImageProvider provider, BitmapListener listener, String url) {
        this.provider = provider;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        listener.onResponse(bitmap, from == Picasso.LoadedFrom.MEMORY);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        listener.onResponse(null, false);
        Log.e("NetworkHelper", "onBitmapFailed " + url);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        listener.onResponse(null, true);
    }


}
