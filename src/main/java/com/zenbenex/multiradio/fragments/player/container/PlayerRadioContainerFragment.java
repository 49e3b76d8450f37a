/*
 * Radio player screen: it puts PlayerRadioFragment in the base container's content slot and
 * OptionsRadioFragment in its options drawer. It supplies a fixed drawable as its main icon and
 * leaves the back click empty.
 */
package com.zenbenex.multiradio.fragments.player.container;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenbenex.multiradio.fragments.player.PlayerRadioFragment;
import com.zenbenex.multiradio.fragments.player.options.OptionsRadioFragment;
import com.multiradio.R;

public class PlayerRadioContainerFragment extends PlayerBaseContainerFragment {
    public static final String RADIO_LIST_CLASS = "radio_list_class";
    public static final String RADIO_TITLE = "radio_title";

    public static Intent createStartPlayerIntent(Context activity) {
        return new Intent(activity, PlayerRadioContainerFragment.class);
    }

    @Override
    protected Class<?> getContentFragmentClass() {
        return PlayerRadioFragment.class;
    }

    @Override
    protected Class<?> getOptionsFragmentClass() {
        return OptionsRadioFragment.class;
    }

    @Override
    public void onBackClick() {

    }

    public Bitmap getMainIconBitmap() {
        // The resource is decoded again on each call, so every caller gets a new bitmap.
        return BitmapFactory.decodeResource(getResources(), R.drawable.test_station_big_logo);
    }
}
