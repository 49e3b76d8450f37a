/*
 * Player screen for recorded tracks: its title comes from the section_my_records string, and it
 * puts a PlayerTracksContent in its content area and a PlayerTrackListFragment in its list area,
 * both as child fragments.
 */
package com.zenbenex.multiradio.fragments.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.multiradio.R;

public class PlayerTracksFragment extends PlayerBaseFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.section_my_records);
    }

    @Override
    protected void setupContentFragment(int id) {
        super.setupContentFragment(id);
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = Fragment.instantiate(getActivity(),
                PlayerTracksContent.class.getName());
        // A new content fragment is added on every call, without looking for one already under
        // PLAYER_CONTENT_TAG.
        fragmentManager.beginTransaction()
                .add(id, fragment, PLAYER_CONTENT_TAG).commit();
    }

    @Override
    protected void setupListFragment(int id) {
        Bundle fragmentArgs = getArguments();
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(PLAYER_LIST_TAG);
        // A list fragment already under PLAYER_LIST_TAG, such as one the child manager restored,
        // is reused; a new one gets this fragment's arguments.
        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(),
                    PlayerTrackListFragment.class.getName(), fragmentArgs);
            fragmentManager.beginTransaction().add(id, fragment, PLAYER_LIST_TAG)
                    .commit();
        }
    }
}
