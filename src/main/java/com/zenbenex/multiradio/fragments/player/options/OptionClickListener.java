/*
 * Forwards a click on any bound option view to the owning fragment's onOptionClick, keyed by the
 * view's id.
 */
package com.zenbenex.multiradio.fragments.player.options;

import android.view.View;

class OptionClickListener implements View.OnClickListener {

	final OptionBaseDrawerFragment fragment;

	OptionClickListener(OptionBaseDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onOptionClick(v.getId());
	}
}
