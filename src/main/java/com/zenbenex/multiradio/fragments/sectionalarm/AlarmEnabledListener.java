/*
 * Passes each checked-state change of the compound button it listens to straight into the
 * fragment's setAlarmEnabled, using the new checked value.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.widget.CompoundButton;

class AlarmEnabledListener implements CompoundButton.OnCheckedChangeListener {
    final AlarmClockFragment fragment;

    AlarmEnabledListener(AlarmClockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        fragment.setAlarmEnabled(isChecked);
    }
}
