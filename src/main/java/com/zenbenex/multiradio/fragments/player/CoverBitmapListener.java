/*
 * Receives a loaded cover bitmap for PlayerRadioContent, shows it as the logo and saves it to a
 * file in the app's cache directory, whose path is then left in content.coverPath. The format
 * written follows the extension given at construction.
 */
package com.zenbenex.multiradio.fragments.player;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.domain.BitmapListener;
import com.zenbenex.radio.utils.BitmapHelper;

class CoverBitmapListener implements BitmapListener {

    final PlayerRadioContent content;
    final String extension;

    CoverBitmapListener(PlayerRadioContent content, String extension) {
        this.content = content;
        this.extension = extension;
    }

    public void onResponse(Bitmap bitmap, boolean fromCache) {
        // A null bitmap leaves the logo and coverPath unchanged.
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(
                    content.getResources(), bitmap);
            content.setLogo(drawable);
            // Every cover goes to the same fixed file name, so each new bitmap replaces the
            // previous file.
            content.coverPath = MultiRadioApp.getInstance().getSettings()
                    .getCacheDir() + "/cover";
            switch (extension) {
            case "jpg":
                BitmapHelper.writeBitmapJPG(bitmap, content.coverPath);
                break;
            case "png":
                BitmapHelper.writeBitmapPNG(bitmap, content.coverPath);
                break;
            // Any extension other than "jpg" or "png" is written as JPG.
            default:
                BitmapHelper.writeBitmapJPG(bitmap, content.coverPath);
                break;
            }
        }
    }
}
