/*
 * An alarm model for the countdown timer. When it fires, its intent asks MultiRadioService to stop
 * playback, and the constructor only sets the inherited id.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.content.Context;
import android.content.Intent;

import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radio.alarm.AlarmModel;

class TimerAlarmModel extends AlarmModel {
    public String placeholderText = "gavno";

    public TimerAlarmModel(int alarmId) {
        this.id = alarmId;
    }


    @Override
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, MultiRadioService.class);
        intent.setAction(context.getPackageName() + ".ACTION_RADIO_STOP_PLAYBACK");
        return intent;
    }

}
