/*
 * Attached to each quality radio button, but its check-change callback does nothing; stream
 * switching goes through the group listener instead.
 */
package com.zenbenex.multiradio.fragments.player.options;

import android.widget.CompoundButton;

class StreamCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final OptionsRadioFragment fragment;

	StreamCheckedListener(OptionsRadioFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

	}
}
