/*
 * Shows an item's favorite state on an ImageView by setting its selected flag; the base
 * FavoriteItemListener decides when setViewFavorite is called.
 */
package com.zenbenex.multiradio.adapters.helpers;

import android.widget.ImageView;

class FavoriteImageListener extends FavoriteItemListener<ImageView> {

    final ChannelViewHelper channelHelper;

    FavoriteImageListener (ChannelViewHelper helper, ImageView targetView, ItemFavoriteStateProvider stateProvider) {
        super(targetView, stateProvider);
        channelHelper = helper;
    }

    @Override
    protected void setViewFavorite(ImageView targetView, boolean status) {
        targetView.setSelected(status);
    }

}
