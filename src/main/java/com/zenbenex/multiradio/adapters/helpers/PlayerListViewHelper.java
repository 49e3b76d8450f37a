/*
 * Builds list rows for the player screen. Station rows show a name and a logo requested through
 * the base class image loader. Media rows show the author and track text and a cover decoded from
 * embedded artwork. Both static builders reuse a recycled convertView and its tagged holder, and
 * inflate and tag a new row only when convertView is null. Decoded covers go into a shared bitmap
 * cache keyed by media path.
 */
package com.zenbenex.multiradio.adapters.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.domain.DbChannel;
import com.zenbenex.radio.utils.BitmapHelper;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.utils.RecordsUtils;
import com.multiradio.R;

public class PlayerListViewHelper extends BaseViewHelper {

    private TextView title;
    private ImageView logo;
    private Drawable placeholder;

    public PlayerListViewHelper(View layout) {
        super();
        title = (TextView)layout.findViewById(R.id.title);
        logo = (ImageView)layout.findViewById(R.id.logo);
        // The logo's initial drawable from the layout is kept as the placeholder, which
        // getMediaView puts back when a media row has no cover.
        placeholder = logo.getDrawable();
        createImageLoader(logo, placeholder);
    }

    public static View getChannelView(LayoutInflater inflater, int layoutId, View convertView, ViewGroup parent, DbChannel channel) {
        if(convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            PlayerListViewHelper holder = new PlayerListViewHelper(convertView);
            convertView.setTag(holder);
        }
        PlayerListViewHelper holder = (PlayerListViewHelper)convertView.getTag();
        DataModel.StationInfoData station = channel.channelData;
        holder.title.setText(station.name);
        holder.requestImage(station.logo);
        return convertView;
    }

    public static Bitmap getMediaBitmap(MediaData mediaData) {
        String key = "list_item_art_" + mediaData.path;
        Bitmap bitmap = BitmapHelper.bitmaps.getBitmap(key);
        // A recycled cached bitmap can't be drawn, so it counts as a miss and the artwork is
        // decoded again; for path /a.mp3 the key is list_item_art_/a.mp3.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = null;
            byte[] art = RecordsUtils.getMediaArtWork(mediaData);
            if (art != null) {
                bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                // Only a successful decode is cached, so undecodable bytes return null and are
                // read again on the next call.
                if(bitmap != null)
                    BitmapHelper.bitmaps.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Media object view
     */
    public static View getMediaView(LayoutInflater inflater, int layoutId, View convertView, ViewGroup parent, MediaData mediaData) {
        if(convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            PlayerListViewHelper holder = new PlayerListViewHelper(convertView);
            convertView.setTag(holder);
        }
        PlayerListViewHelper holder = (PlayerListViewHelper)convertView.getTag();
        holder.title.setText(mediaData.getAuthorTrackString());
        Bitmap bitmap = null;
        if(mediaData.hasCover)
            bitmap = getMediaBitmap(mediaData);
        // The placeholder is set explicitly because a recycled row may still show the previous
        // item's cover.
        if(bitmap == null)
            holder.logo.setImageDrawable(holder.placeholder);
        else
            holder.logo.setImageBitmap(bitmap);
        return convertView;
    }
}
