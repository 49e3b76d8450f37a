/*
 * Swaps the image in an ImageView by cross-fading from the drawable it shows now to a new one; it
 * touches views, so it must run on the UI thread.
 */
package com.zenbenex.multiradio.fragments.player;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

class CrossFadeRunnable implements Runnable {

    final PlayerContentBaseFragment content;
    final ImageView imageView;
    final Drawable drawable;

    CrossFadeRunnable(PlayerContentBaseFragment content, ImageView imageView,
            Drawable drawable) {
        this.content = content;
        this.imageView = imageView;
        this.drawable = drawable;
    }

    public void run() {
        Drawable previous = imageView.getDrawable();
        if (previous != null) {
            // Only the shown layer of an earlier fade is kept, so fades do not nest.
            if (previous instanceof TransitionDrawable)
                previous = ((TransitionDrawable) previous).getDrawable(1);
            // Layer 0 is the old image and layer 1 the new one, which fades in over 1600 ms while
            // the old one fades out.
            TransitionDrawable transition = new TransitionDrawable(
                    new Drawable[] { previous, drawable });
            transition.setCrossFadeEnabled(true);
            imageView.setImageDrawable(transition);
            transition.startTransition(1600);
        } else {
            // With nothing shown yet there is nothing to fade from, so the new drawable is set at
            // once.
            imageView.setImageDrawable(drawable);
        }
    }

}
