/*
 * One click handler for a row's play button: on a tap it reads the row position from the button's
 * tag and asks the fragment's presenter to play that channel.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.view.View;

/**
 * Plays the channel of the row whose play button was tapped. The button's tag is the row position.
 */
class PlayClickListener implements View.OnClickListener {
    final RadioContainerFragment fragment;

    PlayClickListener(RadioContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag is read and unboxed at click time, so whatever binds the row must keep an
        // Integer position there.
        fragment.getRadioListPresenter().playChannelItem((Integer) v.getTag());
    }
}
