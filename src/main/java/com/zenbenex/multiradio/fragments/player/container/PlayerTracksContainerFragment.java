/*
 * Track player screen: PlayerTracksFragment fills the base container's content slot and
 * OptionsTracksFragment its options drawer, with a fixed drawable as the main icon. Static helpers
 * open a private preferences file named "tracks_list_info" and start the player from an activity
 * with a right-to-left slide.
 */
package com.zenbenex.multiradio.fragments.player.container;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;

import com.zenbenex.multiradio.fragments.player.PlayerTracksFragment;
import com.zenbenex.multiradio.fragments.player.options.OptionsTracksFragment;
import com.multiradio.R;

public class PlayerTracksContainerFragment extends PlayerBaseContainerFragment {
    public static final String TRACK_LIST_CLASS = "track_list_class";
    public static final String TRACK_TITLE = "track_title";


    public static Intent createStartPlayerIntent(Context context) {
        return new Intent(context, PlayerTracksContainerFragment.class);
    }

    protected static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("tracks_list_info", Context.MODE_PRIVATE);
    }

    public static void startPlayer(FragmentActivity activity) {
        activity.startActivity(PlayerTracksContainerFragment.createStartPlayerIntent(activity));
        // overridePendingTransition has to follow startActivity so the slide animations apply to
        // that launch.
        activity.overridePendingTransition(R.anim.slide_enter_right_to_left, R.anim.slide_exit_right_to_left);
    }

    @Override
    protected Class<?> getContentFragmentClass() {
        return PlayerTracksFragment.class;
    }

    @Override
    protected Class<?> getOptionsFragmentClass() {
        return OptionsTracksFragment.class;
    }

    @Override
    public void onBackClick() {

    }

    public Bitmap getMainIconBitmap() {
        // The resource is decoded again on each call, so every caller gets a new bitmap.
        return BitmapFactory.decodeResource(getResources(), R.drawable.test_logo_jpop);
    }
}
