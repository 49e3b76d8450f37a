/*
 * One click handler for a row's favorite button: on a tap it reads the row position from the
 * button's tag and asks the fragment's presenter to flip that channel's favorite mark.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.view.View;

/**
 * Flips the favorite state of the row whose favorite button was tapped. The button's tag is the
 * row position.
 */
class FavoriteClickListener implements View.OnClickListener {
    final RadioContainerFragment fragment;

    FavoriteClickListener(RadioContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag is read and unboxed at click time, so whatever binds the row must keep an
        // Integer position there.
        fragment.getRadioListPresenter().flipChannelItemFavorite((Integer) v.getTag());
    }
}
