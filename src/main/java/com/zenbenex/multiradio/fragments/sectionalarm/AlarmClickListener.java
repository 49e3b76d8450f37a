/*
 * Forwards any click on the view it is attached to into the fragment, which then shows its time
 * picker.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.view.View;

class AlarmClickListener implements View.OnClickListener {

    final AlarmClockFragment fragment;

    AlarmClickListener(AlarmClockFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {
        fragment.showTimePicker();
    }
}
