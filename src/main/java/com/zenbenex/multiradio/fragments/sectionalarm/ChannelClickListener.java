/*
 * Routes any click on the attached view to the fragment's setChannel method, ignoring the view
 * itself.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.view.View;

class ChannelClickListener implements View.OnClickListener {
	final AlarmClockFragment fragment;

	ChannelClickListener(AlarmClockFragment fragment) {
		this.fragment = fragment;
 	}

	@Override
	public void onClick(View v) {
		fragment.setChannel();
	}
}
