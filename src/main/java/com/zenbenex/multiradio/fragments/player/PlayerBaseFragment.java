/*
 * Base player screen that inflates a wrapper layout and, once its view exists, lets subclasses
 * fill a content frame and an optional list frame with child fragments. It then hands the layout's
 * toolbar to the host activity if that activity is a ToolBarHandler. Navigation clicks are
 * forwarded to the parent fragment, which acts as the player container.
 */
package com.zenbenex.multiradio.fragments.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenbenex.multiradio.activities.PlayerNavigationListener;
import com.zenbenex.multiradio.activities.ToolBarHandler;
import com.multiradio.R;

public class PlayerBaseFragment extends Fragment {

    /**
     * Tags under which subclasses add their list and content child fragments, so they can find
     * them again through the child fragment manager.
     */
    public static final String PLAYER_LIST_TAG = "player_list";
    public static final String PLAYER_CONTENT_TAG = "player_content";
    private Toolbar toolbar;

    /**
     * The parent fragment (the player container) must implement PlayerNavigationListener, or this
     * cast throws ClassCastException.
     */
    protected void onBackClick() {
        ((PlayerNavigationListener) getParentFragment()).onBackClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state) {
        return inflater.inflate(R.layout.fmt_player_wrapper2, group, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Forwards the options click to the parent fragment with the same cast and the same
     * requirement as onBackClick.
     */
    protected void onOptionsClick() {
        ((PlayerNavigationListener) getParentFragment()).onOptionsClick();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The content frame is set up only on a fresh creation, so a recreated fragment does not
        // add a second content fragment on top of the one the child fragment manager restores.
        if (savedInstanceState == null) {
            setupContentFragment(R.id.contentFrame);
        }
        // Only some layouts have a list frame. This runs on every view creation, so
        // setupListFragment must avoid adding duplicates itself.
        if (view.findViewById(R.id.listFragment) != null) {
            setupListFragment(R.id.listFragment);
        }
        // A layout without a toolbar passes null to setToolbar.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (getActivity() instanceof ToolBarHandler) {
            ((ToolBarHandler) getActivity()).setToolbar(toolbar);
        }
    }

    /**
     * Empty default; subclasses return their own title.
     */
    protected CharSequence getTitle() {
        return "";
    }

    /**
     * No-op hook; it receives the content frame id.
     */
    protected void setupContentFragment(int resid) {

    }

    protected void setupListFragment(int resid) {

    }

    protected void setupListView(ListView listView) {

    }

}
