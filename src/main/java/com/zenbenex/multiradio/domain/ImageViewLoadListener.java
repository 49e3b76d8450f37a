/*
 * Loads a remote image into an ImageView through an ImageProvider, sized from fixed or measured
 * view dimensions. loadImage skips a url equal to currentUrl, defers once while the view measures
 * 0×0, and otherwise records currentUrl and requests a bitmap. Replies return through
 * ImageResponseListener into onImage. Subclasses can change the loading and fail drawables,
 * processBitmap and setImage.
 */
package com.zenbenex.multiradio.domain;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Helper to asynchronously load image
 */

public class ImageViewLoadListener {
    public ImageView image;

    private ImageProvider imageProvider;

    private Drawable initialDrawable;
    private Bitmap bitmap;
    /**
     * -1 means unset; loadImage then uses the view's measured size for that side.
     */
    private int width = -1;
    private int height = -1;

    /**
     * Selects which sides loadImage fills in; any side left out is passed to the provider as 0.
     */
    private ImageRestriction restriction = ImageRestriction.RestrictionHeightAndWidth;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so deferred retries run
     * on that thread.
     */
    Handler handler = new Handler();

    String currentUrl;

    protected ProviderRequest imageRequestToken;

    public enum ImageRestriction {
        RestrictionHeight,
        RestrictionWidth,
        RestrictionHeightAndWidth,
    }

    public ImageViewLoadListener(ImageView image, ImageProvider imageProvider) {
        this(image, imageProvider, ImageRestriction.RestrictionHeightAndWidth);
    }

    /**
     * Delegates with -1 sizes, so every side the restriction allows is measured from the view at
     * load time.
     */
    public ImageViewLoadListener(ImageView image, ImageProvider imageProvider, ImageRestriction restriction) {
        this(image, imageProvider, -1, -1);
        this.restriction = restriction;
    }

    public ImageViewLoadListener(ImageView image, ImageProvider imageProvider, int width, int height) {
        this.imageProvider = imageProvider;
        this.width = width;
        this.height = height;
        this.image = image;
        if(image != null) {
            initialDrawable = image.getDrawable();
        }
    }

    public void request(String url) {
        loadImage(url, false);
    }

    /**
     * retry is true only when DeferredImageRequest runs this; a second 0×0 measurement then gives
     * up instead of posting again.
     */
    final void loadImage(String url, boolean retry) {
        if(url == null) {
            cancel();
            return;
        }

        if(url.equals(currentUrl)) {
            return;
        }

        int width = 0,height = 0;
        // Example: RestrictionWidth, width -1, view measured 300 wide asks for 300×0; fixed
        // 200×100 with RestrictionHeightAndWidth asks for 200×100 whatever the view measures.
        switch (restriction) {
            case RestrictionWidth:
                width = this.width;
                if(width == -1) {
                    width = image.getMeasuredWidth();
                }
                break;

            case RestrictionHeight:
                height = this.height;
                if(height == -1) {
                    height = image.getMeasuredHeight();
                }
                break;

            case RestrictionHeightAndWidth:
            default:
                height = this.height;
                if(height == -1) {
                    height = image.getMeasuredHeight();
                }
                width = this.width;
                if(width == -1) {
                    width = image.getMeasuredWidth();
                }
                break;
        }

        // Both sides are 0 while the view is unmeasured; any earlier pending retry is dropped and
        // one new retry is posted behind the current message.
        if(width == 0 && height == 0) {
            if(!retry) {
                handler.removeCallbacksAndMessages(null);
                handler.post(new DeferredImageRequest(this, url));
            }
            return;
        }

        // A retry still pending for an older url is dropped. Set before getImage so that a
        // response delivered synchronously inside getImage still matches currentUrl.
        handler.removeCallbacksAndMessages(null);
        currentUrl = url;
        imageRequestToken = imageProvider.getImage(url, width, height, new ImageResponseListener(this, url));
    }

    /**
     * Clearing currentUrl makes any reply still in flight fail the check in ImageResponseListener,
     * and the view returns to the drawable captured at construction.
     */
    public void cancel() {
        if(imageRequestToken != null) {
            imageRequestToken.cancel();
        }

        currentUrl = null;
        handler.removeCallbacksAndMessages(null);

        image.setImageDrawable(initialDrawable);
        bitmap = null;
    }

    protected String getCacheKey(String url, int width, int height) {
        return url;
    }

    protected Drawable getLoadingDrawable() {
        return initialDrawable;
    }

    protected Drawable getFailDrawable() {
        return initialDrawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    protected Bitmap processBitmap(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * A null bitmap shows the loading drawable when success is true and the fail drawable when it
     * is false.
     */
    protected void onImage(ImageView imageView, Bitmap bitmap, boolean success) {
        this.bitmap = bitmap;

        if(imageView != null) {
            if (bitmap != null) {
                setImage(imageView, processBitmap(bitmap));
            } else {
                if (success) {
                    imageView.setImageDrawable(getLoadingDrawable());
                } else {
                    imageView.setImageDrawable(getFailDrawable());
                }
            }
        }
    }

    /**
     * Building the drawable with the view's Resources gives it the display density; anti-aliasing
     * smooths edges when it is scaled.
     */
    protected void setImage(ImageView image, Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(image.getContext().getResources(), bitmap);
        bitmapDrawable.setAntiAlias(true);

        image.setImageDrawable(bitmapDrawable);
    }
}
