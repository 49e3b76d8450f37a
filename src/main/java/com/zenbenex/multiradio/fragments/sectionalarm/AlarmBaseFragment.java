/*
 * Base for alarm screens. When attached to an activity, it loads a typed alarm model using the
 * subclass's id, class and default, and keeps an AlarmHelper that reports alarm events back to the
 * subclass.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zenbenex.radio.alarm.AlarmHelper;
import com.zenbenex.radio.alarm.AlarmModel;

import java.util.Calendar;

public abstract class AlarmBaseFragment<T extends AlarmModel> extends Fragment implements AlarmHelper.AlarmEventsListener {

    private T alarmModel;
    private AlarmHelper alarmHelper;
    /**
     * Taken once when the fragment object is built, so the time seeded in onAttach is the
     * construction time, not the attach time.
     */
    private Calendar calendar = Calendar.getInstance();

    protected abstract Class<T> getAlarmModelClass();

    protected abstract int getAlarmId();

    protected abstract T getAlarmModelDefault();

    public T getAlarmModel() {
        return alarmModel;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    protected int getTimeHour () {
        return alarmModel.timeHour;
    }

    protected int getTimeMinute () {
        return alarmModel.timeMinute;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        alarmHelper = new AlarmHelper(activity, this);

        // Falls back to the subclass default when nothing is stored for this id. A disabled alarm
        // then takes the calendar's hour and minute instead of its saved time.
        alarmModel = AlarmModel.loadAlarm(activity, getAlarmId(), getAlarmModelClass());
        if (alarmModel == null) {
            alarmModel = getAlarmModelDefault();
        }

        if (! alarmModel.isEnabled) {
            alarmModel.timeHour = calendar.get(Calendar.HOUR_OF_DAY);
            alarmModel.timeMinute = calendar.get(Calendar.MINUTE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the AlarmHelper set up in onAttach.
        alarmHelper.unregister();
    }
}
