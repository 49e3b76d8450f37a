/*
 * Radio version of the player wrapper. It fills the content frame with a new PlayerRadioContent
 * and, when the layout has a list frame, adds a PlayerRadioListFragment, both as child fragments
 * under the tags defined in the base class.
 */
package com.zenbenex.multiradio.fragments.player;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zenbenex.radio.pageloading.PageDataProvider;

public class PlayerRadioFragment extends PlayerBaseFragment {
    private PageDataProvider<Object> pageProvider;
    private String title;

    public PageDataProvider<Object> getPageProvider() {
        return pageProvider;
    }

    @Override
    protected CharSequence getTitle() {
        return title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void setupContentFragment(int resid) {
        super.setupContentFragment(resid);
        // The base class calls this only when there is no saved state, so the content fragment is
        // added without a tag lookup.
        String name = PlayerRadioContent.class.getName();
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = Fragment.instantiate(getActivity(), name);
        manager.beginTransaction().add(resid, fragment, PLAYER_CONTENT_TAG).commit();
    }

    @Override
    protected void setupListFragment(int resid) {
        FragmentManager manager = getChildFragmentManager();
        // The base class calls this on every view creation. The tag lookup keeps a restored list
        // fragment from being added a second time.
        Fragment fragment = manager.findFragmentByTag(PLAYER_LIST_TAG);
        if (fragment == null) {
            String name = PlayerRadioListFragment.class.getName();
            fragment = Fragment.instantiate(getActivity(), name, null);
            manager.beginTransaction().add(resid, fragment, PLAYER_LIST_TAG).commit();
        }
    }

}
