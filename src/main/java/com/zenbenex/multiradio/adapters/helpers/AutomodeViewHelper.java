/*
 * Builds square image views for list or gallery cells. Each view's tag holds a helper with the
 * view, its default drawable and an image loader. getMediaView shows a record's embedded cover,
 * falling back to the default track cover. getStationView asks the loader to fetch the station
 * logo by URL. A recycled convertView reuses its tag helper, so the helper and its loader are
 * created only once per view.
 */
package com.zenbenex.multiradio.adapters.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.multiradio.R;

public class AutomodeViewHelper extends BaseViewHelper {

    ImageView imageView;
    Drawable defaultDrawable;

    private int containerSize;

    public AutomodeViewHelper(Context context, int defaultLogo) {

        imageView = new SquareImageView(this, context);
        imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_radial_alpha));

        // Gallery-type layout params that fill the parent in both directions.
        Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);

        defaultDrawable = context.getResources().getDrawable(defaultLogo);
        // The default logo shows until a cover or loaded image replaces it.
        imageView.setImageDrawable(defaultDrawable);

        createImageLoader(imageView, defaultDrawable);
    }

    public static View getMediaView(Context context, View convertView, ViewGroup parent, MediaData mediaData) {

        if (convertView == null) {
            AutomodeViewHelper helper = new AutomodeViewHelper(context, R.drawable.ic_default_cover_track);
            convertView = helper.imageView;
            convertView.setTag(helper);
        }

        // The helper is read from the view's tag, so any convertView passed in must have been
        // built by this class.
        AutomodeViewHelper helper = (AutomodeViewHelper) convertView.getTag();
        // The default drawable is restored when there is no cover or decoding fails, so a view's
        // previous image does not stay.
        if (mediaData.hasCover) {
            Bitmap bitmap = getMediaBitmap(mediaData);
            if (bitmap != null) {
                helper.imageView.setImageBitmap(bitmap);
                return convertView;
            }
        }
        helper.imageView.setImageDrawable(helper.defaultDrawable);

        return convertView;
    }

    public static View getStationView(Context context, View convertView, ViewGroup parent, DataModel.StationInfoData stationInfoData) {

        if (convertView == null) {
            AutomodeViewHelper helper = new AutomodeViewHelper(context, R.drawable.ic_default_cover_station);
            convertView = helper.imageView;
            convertView.setTag(helper);
        }

        AutomodeViewHelper helper = (AutomodeViewHelper) convertView.getTag();
        // Unlike getMediaView, this does not reset the image to the default drawable before
        // requesting.
        helper.requestImage(stationInfoData.logo);


        return convertView;
    }

    public int getConteinerSize() {
        return containerSize;
    }
}
