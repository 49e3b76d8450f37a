/*
 * Reacts to the timer's start toggle. On start it copies the picker's hour and minute into the
 * model, then sets the enabled flag, passes the model to setTimer and updates the running display.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.widget.CompoundButton;

class TimerCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final TimerFragment fragment;
    final TimerAlarmModel alarmModel;

    TimerCheckedListener(TimerFragment fragment, TimerAlarmModel alarmModel) {
        this.fragment = fragment;
        this.alarmModel = alarmModel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Turning the toggle off keeps the stored time, and only the enabled flag changes before
        // the model goes back to setTimer.
        if (isChecked) {
            alarmModel.timeHour = fragment.timePicker.getCurrentHour();
            alarmModel.timeMinute = fragment.timePicker.getCurrentMinute();
        }
        alarmModel.isEnabled = isChecked;
        fragment.setTimer(alarmModel);
        fragment.setRunningState(alarmModel.isEnabled);
    }

}
