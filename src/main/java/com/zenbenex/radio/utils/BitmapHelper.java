/*
 * Static bitmap helpers with no state of their own: readBitmap decodes a file with power-of-two
 * subsampling, crop scales and cuts a bitmap onto a new canvas, and writeBitmap compresses one to
 * a file. The only shared state is the process-wide LruCache keyed by string, which counts each
 * bitmap by its byte size.
 */
package com.zenbenex.radio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.util.LruCache;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes, crops and writes bitmaps, and holds the bitmap cache shared by the whole app.
 */
public class BitmapHelper {

    private static final int JPG_QUALITY = 90;

    /**
     * Holds up to an eighth of the heap, counted in bytes. LruCache is synchronized, so the main
     * thread and worker threads may use it together. Evicted bitmaps are not recycled, since a
     * view may still show them.
     */
    public static BitmapCache bitmaps = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));

    public static class BitmapCache extends LruCache<String, Bitmap> {

        public BitmapCache(int maxSizeBytes) {
            super(maxSizeBytes);
        }

        public Bitmap getBitmap(String key) {
            // Null when the key was never stored or has been evicted; a hit marks the entry as
            // recently used.
            return get(key);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counted in bytes to match the limit, so a 512x512 ARGB_8888 bitmap counts 512 * 512
            // * 4 = 1,048,576.
            return value.getByteCount();
        }
    }

    /**
     * Decodes a file, subsampled by a power of two while both sides stay at least the requested
     * size. A requested size of 0 decodes the full image. Null if the file cannot be decoded.
     */
    public static Bitmap readBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (reqWidth > 0 && reqHeight > 0) {
            // The first pass reads only the image size into outWidth and outHeight and allocates
            // no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // Example: a 2000x1500 file with a 512x512 request reaches sample 2, since 1000x750
            // still covers it, then stops, since 500x375 does not; the result is decoded at
            // 1000x750. A file that cannot be read reports a size of -1, so the sample stays 1 and
            // the second decode returns null.
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        // With no request size the options are left at their defaults, so the full image is
        // decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A picked photo is only used as a 512x512 cover, so it is decoded no smaller than that.
     */
    public static Bitmap readPhoto(String path) {
        return readBitmap(path, 512, 512);
    }

    /**
     * Always a new bitmap, so the caller may recycle the source.
     */
    public static Bitmap createCenterCrop(Bitmap bitmap, int width, int height) {
        return crop(bitmap, width, height, 0.5f, 0.5f);
    }

    /**
     * Scales the bitmap to cover width x height and cuts that size out around the point (centerX,
     * centerY), given as fractions of the bitmap's sides. The result is a new mutable ARGB_8888
     * bitmap. A size of 0 (a view not yet laid out) keeps the bitmap's own size.
     */
    public static Bitmap crop(Bitmap bitmap, int width, int height, float centerX, float centerY) {
        // If either side is 0 or less, both sides are taken from the bitmap, so the scale below
        // becomes 1.
        if (width <= 0 || height <= 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // The larger ratio makes the scaled image cover both sides; example: 1000x500 into 200x200
        // gives max(0.2, 0.4) = 0.4, so the image is scaled to 400x200.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        // The cut is moved back inside the scaled image when the point lies near an edge.
        float dx = Math.min(0, Math.max(width - scaledWidth, width * 0.5f - scaledWidth * centerX));
        // Continuing that example with centre 0.5: dx = min(0, max(-200, 100 - 200)) = -100, which
        // cuts x 100 to 300, and dy = min(0, max(0, 100 - 100)) = 0. With centerX 0.9, 100 - 360 =
        // -260 is raised to -200, so the cut ends at the right edge.
        float dy = Math.min(0, Math.max(height - scaledHeight, height * 0.5f - scaledHeight * centerY));

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The filter flag blends neighbouring pixels while scaling, which reduces jagged edges.
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static boolean writeBitmapJPG(Bitmap bitmap, String path) {
        return writeBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    public static boolean writeBitmapPNG(Bitmap bitmap, String path) {
        return writeBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    /**
     * False for a null bitmap or when the file cannot be written.
     */
    private static boolean writeBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        try {
            // finally closes the stream whether compress succeeds, fails or throws; an IOException
            // from close is caught as well, so the method returns false even after a successful
            // compress.
            FileOutputStream fos = new FileOutputStream(path);
            try {
                // Quality 90 matters for JPEG; PNG is lossless, and Android's PNG encoder ignores
                // the quality value.
                return bitmap.compress(format, JPG_QUALITY, fos);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
