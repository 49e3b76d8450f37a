/*
 * View holder for a station list row. It finds the row's views once and keeps them in a helper
 * stored as the row's tag. getChannelView inflates a row when none is recycled and wires its pause
 * and favorite click listeners. On every call it then binds the position, name, favorite state,
 * playing state and logo.
 */
package com.zenbenex.multiradio.adapters.helpers;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenex.radio.domain.DataModel;
import com.multiradio.R;

public class ChannelViewHelper extends BaseViewHelper {
    /**
     * Layout transition duration, in milliseconds, for the tools bar. MediaViewHelper uses it too.
     */
    public static final int ANIMATION_DURATION = 200;
    ImageView logo;
    Drawable defaultLogo;
    public ImageView favorite;
    public View pause;
    public TextView title;
    public TextView description;
    TextView secondaryDescription;
    LinearLayout tools;
    public FavoriteItemListener<ImageView> favoriteItemListener;


    public ChannelViewHelper(View convertView, FavoriteItemListener.ItemFavoriteStateProvider channelRepository) {
        logo = (ImageView) convertView.findViewById(R.id.logo);
        // The layout's initial drawable is kept and handed to the image loader setup as the
        // default logo.
        defaultLogo = logo.getDrawable();
        favorite = (ImageView) convertView.findViewById(R.id.favorite);
        pause = convertView.findViewById(R.id.pause);
        title = (TextView) convertView.findViewById(R.id.title);
        description = (TextView) convertView.findViewById(R.id.description);
        secondaryDescription = (TextView) convertView.findViewById(R.id.description2);
        tools = (LinearLayout) convertView.findViewById(R.id.tools);

        favoriteItemListener = new FavoriteImageListener(this, favorite, channelRepository);
        createImageLoader(logo, defaultLogo);
    }

    public static View getChannelView(LayoutInflater inflater, int layoutId, View convertView, ViewGroup parent,
                                      int position, DataModel.StationInfoData stationInfoData, boolean playing, boolean animate,
                                      View.OnClickListener pauseListener, View.OnClickListener favoriteListener, FavoriteItemListener.ItemFavoriteStateProvider channelRepository) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            ChannelViewHelper helper = new ChannelViewHelper(convertView, channelRepository);
            convertView.setTag(helper);

            // Click listeners are set only when the row is created, so a recycled row keeps the
            // listeners it was first given.
            helper.pause.setOnClickListener(pauseListener);
            helper.favorite.setOnClickListener(favoriteListener);
        }

        ChannelViewHelper helper = (ChannelViewHelper) convertView.getTag();

        // Position tags are rewritten on every bind, so a recycled row's buttons carry the
        // position currently shown.
        helper.pause.setTag(position);
        helper.favorite.setTag(position);
        helper.title.setText(stationInfoData.name);
        helper.description.setText(buildGenreString(stationInfoData));
        // The favorite lookup uses the list position as the item id.
        helper.favoriteItemListener.request(position);
        helper.pause.setSelected(playing);

        helper.requestImage(stationInfoData.logo);
        return convertView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAnimationDuration(long duration) {
        // Versions before Honeycomb skip the call, and so does a tools layout without a
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutTransition t = tools.getLayoutTransition();
            if (t != null) {
                t.setDuration(duration);
            }
        }
    }

    public static String buildGenreString(DataModel.StationInfoData stationInfoData) {
        return null;
    }
}
