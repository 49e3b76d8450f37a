/*
 * Handles a time chosen in the picker dialog. It shows the formatted time, writes the hour and
 * minute into the fragment's alarm model, then makes sure the alarm ends up enabled.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import com.zenbenex.multiradio.android.common.logger.Log;
import com.zenbenex.multiradio.views.timepicker.TimePicker;
import com.zenbenex.multiradio.views.timepicker.TimePickerDialog;
import com.zenbenex.radio.alarm.AlarmModel;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final AlarmClockFragment fragment;

    TimeSetListener(AlarmClockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String timeText = AlarmClockFragment.formatTime(hourOfDay, minute);
        fragment.timeView.setChoseText(timeText);
        AlarmModel alarmModel = fragment.getAlarmModel();
        alarmModel.timeHour = hourOfDay;
        alarmModel.timeMinute = minute;
        Log.i("setTime", "" + alarmModel);
        // If the switch is off, checking it hands enabling to the switch's change listener. The
        // else branch saves directly, because setChecked(true) on an already checked switch fires
        // no change event.
        if (!fragment.enableSwitch.isChecked()) {
            fragment.enableSwitch.setChecked(true);
        } else {
            alarmModel.isEnabled = true;
            fragment.saveAlarm();
        }

    }
}
