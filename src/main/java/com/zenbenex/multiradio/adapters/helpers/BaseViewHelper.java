/*
 * Base for list view helpers. The constructor injects an ImageProvider through the app's
 * component, and each helper can own one ImageViewLoadListener that loads URLs into an image view.
 * The static getMediaBitmap methods return record cover art from a shared bitmap cache. When the
 * cache has no usable entry, they decode the embedded artwork and cache the result.
 */
package com.zenbenex.multiradio.adapters.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.domain.ImageProvider;
import com.zenbenex.multiradio.domain.ImageViewLoadListener;
import com.zenbenex.radio.utils.BitmapHelper;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.utils.RecordsUtils;

import javax.inject.Inject;

public class BaseViewHelper {
    @Inject
    public ImageProvider imageProvider;
    private ImageViewLoadListener imageLoadListener;

    public BaseViewHelper() {
        MultiRadioApp.getInstance().getComponent().inject(this);
    }

    public static Bitmap getMediaBitmap(MediaData mediaData) {
        // The cache key is "list_item_art_" plus the path, so path /a.mp3 gives
        // list_item_art_/a.mp3. Both overloads build keys the same way and so share entries.
        String key = "list_item_art_" + mediaData.path;
        Bitmap bitmap = BitmapHelper.bitmaps.getBitmap(key);
        // A recycled cached bitmap counts as missing and is decoded again. Missing artwork or a
        // failed decode returns null and caches nothing.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = null;
            byte[] artWork = RecordsUtils.getMediaArtWork(mediaData);
            if (artWork != null) {
                bitmap = BitmapFactory.decodeByteArray(artWork, 0, artWork.length);
                if (bitmap != null)
                    BitmapHelper.bitmaps.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap getMediaBitmap(String path) {
        String key = "list_item_art_" + path;
        Bitmap bitmap = BitmapHelper.bitmaps.getBitmap(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = null;
            byte[] artWork = RecordsUtils.getMediaArtWork(path);
            if (artWork != null) {
                bitmap = BitmapFactory.decodeByteArray(artWork, 0, artWork.length);
                if (bitmap != null)
                    BitmapHelper.bitmaps.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void createImageLoader(ImageView imageView, Drawable errorLogo) {
        imageLoadListener = new ImageViewLoadListener(imageView, imageProvider);
    }

    public ImageViewLoadListener getImageLoadListener() {
        return imageLoadListener;
    }

    protected void requestImage(String url) {
        // Until createImageLoader has been called, requests are silently ignored.
        if (imageLoadListener != null)
            imageLoadListener.request(url);
    }
}
