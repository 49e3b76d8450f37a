/*
 * An alarm model whose firing intent targets MultiRadioService to play a station. The constructor
 * only sets the inherited id, and the public stationInfo field is assigned after construction.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.content.Context;
import android.content.Intent;

import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radio.alarm.AlarmModel;
import com.zenbenex.radio.domain.DataModel;

class ChannelAlarmModel extends AlarmModel {
    public ChannelAlarmModel(int alarmId) {
        this.id = alarmId;
    }

    public DataModel.StationInfoData stationInfo;

    @Override
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, MultiRadioService.class);
        // With no station set, the intent carries no action or extras and only names the service
        // class.
        if (stationInfo != null) {
            intent.setAction(context.getPackageName() + ".ACTION_RADIO_PLAY_CHANNEL");
            intent.putExtra("com.zenbenex.radiostreaming.FIELD_RADIO_CHANNEL_DATA", stationInfo);
            intent.putExtra("com.zenbenex.radiostreaming.FIELD_RADIO_CHANNEL_ID", stationInfo.id);
        }
        return intent;
    }
}
