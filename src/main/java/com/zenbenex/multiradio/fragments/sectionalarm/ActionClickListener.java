/*
 * Forwards any click on the view it is attached to into the fragment, which then opens its
 * repeat-days dialog.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final AlarmClockFragment fragment;

    ActionClickListener(AlarmClockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showRepeatDialog();
    }

}
