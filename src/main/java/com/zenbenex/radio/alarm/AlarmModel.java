/*
 * Holds one alarm's schedule (time of day, repeating weekdays, stream and enabled flag) and stores
 * it as Gson JSON in the private "alarm" SharedPreferences, one entry per id. Subclasses supply
 * the Intent to start when the alarm fires. The whole object is Serializable so it can travel in
 * Intent extras. toCalendar turns the schedule into the next firing moment, which the alarm
 * service hands to AlarmManager.
 */
package com.zenbenex.radio.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Calendar;

public abstract class AlarmModel implements Serializable {
    /**
     * These constants index repeatingDays. Index i maps to Calendar.DAY_OF_WEEK i+1, so SUNDAY = 0
     * lines up with Calendar.SUNDAY = 1.
     */
    public static final int MONDAY = 1;
    public static final int SUNDAY = 0;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRDIAY = 5;
    public static final int SATURDAY = 6;

    /**
     * Being static, Gson leaves this field out when it serializes the model.
     */
    private static Gson gson = new Gson();

    /**
     * -1 means no id has been assigned, yet it is still used as a key suffix and as a
     * PendingIntent request code. So every model without an id shares one entry and one alarm.
     */
    public int id = -1;
    public boolean isEnabled;
    public int timeHour;
    public int timeMinute;
    public int streamId;
    public boolean[] repeatingDays = new boolean[7];

    /**
     * day must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setRepeatingDay(int day, boolean val) {
        repeatingDays[day] = val;
    }

    public boolean getRepeatingDay(int day) {
        return repeatingDays[day];
    }

    public void save(Context context) {
        // This serializes the fields of the runtime subclass, so loadAlarm must be given that same
        // subclass to read them back.
        String json = gson.toJson(this);
        saveAlarm(context, id, json);
    }

    // API

    private static void saveAlarm(Context context, int id, String alarmData) {
        final SharedPreferences sp = getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        // Storing null removes the key, which is how loadAlarm drops unreadable entries. commit
        // writes synchronously, so the entry is stored when save returns.
        editor.putString(ALARM_DATA_TAG + id, alarmData);
        editor.commit();
    }

    /**
     * Returns null when no entry exists for id, or when the JSON cannot be parsed into cls. In the
     * second case the entry is deleted, so later loads stop failing on it.
     */
    public static <T> T loadAlarm(Context context, int id, Class<T> cls) {
        String alarmData = getAlarmData(context, id);
        if (alarmData != null) {
            try {
                return gson.fromJson(alarmData, cls);
            } catch (Exception e) {
                saveAlarm(context, id, null);
            }
        }
        return null;
    }

    private static final String ALARM_DATA_TAG = "alarm_data_:";

    private static String getAlarmData(Context context, int id) {
        final SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(ALARM_DATA_TAG + id, null);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        return gson.toJson(this);
    }

    /**
     * Gives the next occurrence of hour:minute, today if it is still ahead and tomorrow otherwise.
     * At 08:00, 07:30 gives tomorrow 07:30 and 09:15 gives today 09:15. Milliseconds are kept from
     * the current time.
     */
    public static Calendar timeToCalendar(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar calenTime = Calendar.getInstance();
        calenTime.set(Calendar.HOUR_OF_DAY, hour);
        calenTime.set(Calendar.MINUTE, minute);
        calenTime.set(Calendar.SECOND, 0);
        if (calenTime.getTimeInMillis() < now.getTimeInMillis()) {
            calenTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calenTime;
    }

    public long toTimestamp() {
        Calendar calenTime = toCalendar();
        return calenTime.getTimeInMillis();
    }

    /**
     * Runs up to three passes, and each pass runs only if the one before it found nothing.
     */
    public Calendar toCalendar() {
        Calendar now = Calendar.getInstance();
        Calendar calenTime = null;
        // For each selected weekday, moves to that day within the current week, as the Calendar's
        // locale defines weeks, and keeps the earliest moment strictly after now. For example, on
        // Wednesday 10:00 with Monday and Friday at 07:30 and weeks starting Sunday, Monday is
        // already past, so Friday 07:30 wins.
        for (int i = 1; i <= 7; i++) {
            if (repeatingDays[i - 1]) {
                Calendar nextTime = Calendar.getInstance();
                Log.e("calendar","" + nextTime.get(Calendar.DAY_OF_MONTH));
                nextTime.set(Calendar.DAY_OF_WEEK, i);
                Log.e("calendar1","" + nextTime.get(Calendar.DAY_OF_MONTH) + " " + i);
                nextTime.set(Calendar.HOUR_OF_DAY, timeHour);
                nextTime.set(Calendar.MINUTE, timeMinute);
                nextTime.set(Calendar.SECOND, 0);
                final long delta = nextTime.getTimeInMillis() - now.getTimeInMillis();
                Log.e("setAlarm",(delta / 1000) + " s " + i);
                if (delta > 0) {
                    if (calenTime == null || nextTime.getTimeInMillis() < calenTime.getTimeInMillis())
                        calenTime = nextTime;
                }
            }
        }
        if (calenTime == null) {
            // no day left this week: take the earliest selected day of the next week
            for (int i = 1; i <= 7; i++) {
                if (repeatingDays[i - 1]) {
                    Calendar nextTime = Calendar.getInstance();
                    nextTime.set(Calendar.DAY_OF_WEEK, i);
                    nextTime.set(Calendar.HOUR_OF_DAY, timeHour);
                    nextTime.set(Calendar.MINUTE, timeMinute);
                    nextTime.set(Calendar.SECOND, 0);

                    // Days already past move one week ahead. On Saturday 10:00 with only Monday
                    // selected, this week's Monday plus one week becomes the coming Monday.
                    if (nextTime.getTimeInMillis() < now.getTimeInMillis()) {
                        nextTime.add(Calendar.WEEK_OF_YEAR, 1);
                    }
                    final long delta = nextTime.getTimeInMillis() - now.getTimeInMillis();
                    if (delta > 0) {
                        if (calenTime == null || nextTime.getTimeInMillis() < calenTime.getTimeInMillis())
                            calenTime = nextTime;
                    }
                }
            }
        }
        // No weekday is selected, so it falls back to the next occurrence of the time today or
        // tomorrow, the same rule as timeToCalendar.
        if (calenTime == null) {
            calenTime = Calendar.getInstance();
            calenTime.set(Calendar.HOUR_OF_DAY, timeHour);
            calenTime.set(Calendar.MINUTE, timeMinute);
            calenTime.set(Calendar.SECOND, 0);
            if (calenTime.getTimeInMillis() < now.getTimeInMillis()) {
                calenTime.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        return calenTime;
    }

    /**
     * AlarmService passes this Intent to startService when the alarm fires, so it must target a
     * service.
     */
    public abstract Intent getIntent(Context context);
}
