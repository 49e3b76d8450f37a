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

/**
 * Holds the title and logo views of one list row, so a recycled row reuses them instead of looking
 * them up again.
 */
public class PlayerListViewHelper extends BaseViewHelper {

    private TextView title;
    private ImageView logo;
    private Drawable placeholder;

    public PlayerListViewHelper(View layout) {
        super();
        title = (TextView)layout.findViewById(R.id.title);
        logo = (ImageView)layout.findViewById(R.id.logo);
        // The drawable the layout starts with is kept as the placeholder, so it must be read
        // before any image replaces it.
        placeholder = logo.getDrawable();
        createImageLoader(logo, placeholder);
    }

    public static View getChannelView(LayoutInflater inflater, int layoutId, View v, ViewGroup parent, DbChannel c) {
        // Rows are recycled: only a new row is inflated and tagged with its holder.
        if(v == null) {
            v = inflater.inflate(layoutId, parent, false);
            PlayerListViewHelper holder = new PlayerListViewHelper(v);
            v.setTag(holder);
        }
        PlayerListViewHelper holder = (PlayerListViewHelper)v.getTag();
        DataModel.StationInfoData s = c.channelData;
        holder.title.setText(s.name);
        holder.requestImage(s.logo);
        return v;
    }

    /**
     * Cached under "list_item_art_" plus the media path. A missing or recycled bitmap is decoded
     * again; art that is absent or fails to decode returns null and is not cached.
     */
    public static Bitmap getMediaBitmap(MediaData md) {
        String id = "list_item_art_" + md.path;
        Bitmap b = BitmapHelper.bitmaps.getBitmap(id);
        if (b == null || b.isRecycled()) {
            byte[] art = RecordsUtils.getMediaArtWork(md);
            if (art != null) {
                b = BitmapFactory.decodeByteArray(art, 0, art.length);
                if(b != null)
                    BitmapHelper.bitmaps.put(id, b);
            }
        }
        return b;
    }

    /**
     * Media object view
     */
    public static View getMediaView(LayoutInflater inflater, int layoutId, View v, ViewGroup parent, MediaData md) {
        if(v == null) {
            v = inflater.inflate(layoutId, parent, false);
            PlayerListViewHelper holder = new PlayerListViewHelper(v);
            v.setTag(holder);
        }
        PlayerListViewHelper holder = (PlayerListViewHelper)v.getTag();
        String str = md.getAuthorTrackString();
        holder.title.setText(str);
        Bitmap b = null;
        if(md.hasCover)
            b = getMediaBitmap(md);
        // A recycled row may still show the previous item's cover, so the placeholder is set again
        // whenever there is no bitmap.
        if(b == null)
            holder.logo.setImageDrawable(holder.placeholder);
        else
            holder.logo.setImageBitmap(b);
        return v;
    }
}
