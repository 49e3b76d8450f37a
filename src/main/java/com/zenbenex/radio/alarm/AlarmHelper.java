/*
 * Lets a UI component hear when an alarm fires. The constructor registers a broadcast receiver for
 * this package's alarm-activated action, and each matching broadcast is unpacked into an alarm id
 * and model and handed to the listener. The receiver stays registered from construction until
 * unregister is called.
 */
package com.zenbenex.radio.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenbenex.radio.alarm.service.AlarmService;
import com.zenbenex.radiostreaming.service.MultiService;

public class AlarmHelper {

    private Context context;
    private EventReceiver receiver;
    private AlarmEventsListener alarmEventsListener;

    public AlarmHelper(Context context, AlarmEventsListener alarmEventsListener) {
        this.context = context;
        this.alarmEventsListener = alarmEventsListener;
        receiver = new EventReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + AlarmService.EVENT_ALARM_ACTIVATED);
        context.registerReceiver(receiver, filter);
    }

    /**
     * Call this once before the helper is dropped; unregistering the same receiver a second time
     * makes Android throw IllegalArgumentException.
     */
    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    public interface AlarmEventsListener {

        void onAlarmActivated(int alarmId, AlarmModel alarmData);

    }

    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter was registered with the package name as a prefix, but the case below is
            // the bare suffix. So it matches only when filterActionByPackage returns that suffix.
            final String action = MultiService.filterActionByPackage(intent.getAction(), context);

            if (alarmEventsListener != null) {
                switch (action) {
                    case AlarmService.EVENT_ALARM_ACTIVATED:
                        // -1 stands for a broadcast without an id, which is also the id of a model
                        // that was never given one.
                        int alarmId = intent.getIntExtra(AlarmService.FIELD_ALARM_ID, -1);
                        AlarmModel alarmModel = (AlarmModel) intent.getSerializableExtra(AlarmService.FIELD_ALARM_DATA);
                        alarmEventsListener.onAlarmActivated(alarmId, alarmModel);
                        break;
                }
            }
        }
    }
}
