/*
 * Schedules and fires alarms through AlarmManager, handling each request in turn on the
 * IntentService worker thread. Clients call setServiceAlarm, which sends ACTION_SET_ALARM. The
 * service then cancels any pending alarm for that id and, if the model is enabled, arms an exact
 * RTC_WAKEUP alarm for its next time. The armed PendingIntent comes back as ACTION_ACTIVATE, which
 * disables one-shot alarms, saves and reschedules the model, broadcasts EVENT_ALARM_ACTIVATED and
 * starts the model's own Intent. A partial wake lock follows the set of alarm ids this instance
 * has armed.
 */
package com.zenbenex.radio.alarm.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.zenbenex.radio.alarm.AlarmModel;
import com.zenbenex.radiostreaming.service.MultiService;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AlarmService extends IntentService {


    /**
     * Actions and events are suffixes, and senders put the package name in front of them.
     */
    public static final String ACTION_SET_ALARM = ".ACTION_SET_ALARM";
    public static final String ACTION_ACTIVATE = ".ACTION_ACTIVATE";

    public static final String EVENT_ALARM_ACTIVATED = ".EVENT_ALARM_ACTIVATED";

    public static final String FIELD_ALARM_ID = "AlarmService.FIELD_ALARM_ID";
    public static final String FIELD_ALARM_DATA = "AlarmService.FIELD_ALARM_DATA";
    private static final String ALARM_INTENT = "alarm_intent";

    public static String TAG = "AlarmService";
    /**
     * Ids of the alarms armed by this instance. The wake lock is acquired when the first id is
     * added and released when the last one is removed.
     */
    private Set<Integer> alarms = new HashSet<>();
    private PowerManager.WakeLock wakeLock;


    public AlarmService() {
        super("AlarmService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquire and release below both check isHeld first, so the lock is held at most once
        // however many alarms are armed.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm_wake_lock");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The set and the lock belong to this instance, so the lock goes with it.
        wakeLockRelease();
    }

    private void wakeLockAcquire() {
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                Log.e("wakeLockAcquire", "wakeLockAcquire");
            }
        }
    }

    private void wakeLockRelease() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                Log.e("wakeLockRelease", "wakeLockRelease");
            }
        }
    }

    private void requestWakeLock(int id) {
        // The check comes before the add, so only the first id acquires the lock. Adding an id
        // that is already present leaves the set unchanged.
        if (alarms.size() == 0)
            wakeLockAcquire();
        alarms.add(id);
        Log.e("requestWakeLock", "alarms " + alarms.size());
    }

    private void releaseWakeLock(int id) {


        // Removing an id that is not in the set does nothing. The release then happens only if the
        // set is empty and the lock is held.
        alarms.remove(id);
        if (alarms.size() == 0)
            wakeLockRelease();
        Log.e("releaseWakeLock", "alarms " + alarms.size());
    }

    private void processIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (action != null) {
                final String localAction = MultiService.filterActionByPackage(action, this);
                switch (localAction) {
                    // After activation, the SET_ALARM step reads the model from the same extra and
                    // arms it if it is enabled. setAlarm cancels first, so arming twice still
                    // leaves a single pending alarm for the id.
                    case ACTION_ACTIVATE:
                        onActivateIntent(intent);
                        // falls through to schedule the alarm again

                    case ACTION_SET_ALARM:
                        onSetAlarmIntent(intent);
                        break;

                }
            }
        }
    }

    private void onSetAlarmIntent(Intent intent) {
        AlarmModel alarmData = (AlarmModel) intent.getSerializableExtra(FIELD_ALARM_DATA);
        if(alarmData != null)
            setAlarm(this, alarmData);
    }


    private void setAlarm(AlarmModel model) {
        setAlarm(this, model);
    }

    private void onActivateIntent(Intent intent) {

        AlarmModel data = (AlarmModel) intent.getSerializableExtra(FIELD_ALARM_DATA);

        if (data != null) {
            // The alarm has just fired, so its id no longer counts toward the wake lock.
            releaseWakeLock(data.id);

            // This must run before the enabled check: for a model with no repeating day it clears
            // isEnabled, so the model is not re-armed.
            setupAlarm(data);

            if (data.isEnabled)
                setAlarm(data);

            sendAlarmActivated(data.id, data);
        }

        // The model's own Intent is started even when the model extra is missing.
        Intent alarmIntent = intent.getParcelableExtra(ALARM_INTENT);
        if (alarmIntent != null) {
            startService(alarmIntent);
        }
    }

    /**
     * Builds the Intent that the PendingIntent delivers back to this service when the alarm fires:
     * the ACTIVATE action, the model itself, and the model's own Intent to start.
     */
    public static Intent wrapAlarmIntent(Context context, AlarmModel alarmModel) {

        Intent result = new Intent(context, AlarmService.class);
        result.setAction(context.getPackageName() + ACTION_ACTIVATE);
        result.putExtra(ALARM_INTENT, alarmModel.getIntent(context));
        result.putExtra(FIELD_ALARM_DATA, alarmModel);
        return result;

    }

    private void sendAlarmActivated(int id, AlarmModel data) {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + EVENT_ALARM_ACTIVATED);
        intent.putExtra(FIELD_ALARM_ID, id);
        intent.putExtra(FIELD_ALARM_DATA, data);

        sendBroadcast(intent);
    }

    /**
     * Returns true when the model had no repeating day and was therefore disabled. The model is
     * saved in either case.
     */
    private boolean setupAlarm(AlarmModel alarmModel) {
        boolean result = false;
        if (alarmModel != null) {
            boolean combined = false;
            for (boolean repeats: alarmModel.repeatingDays) {
                combined |= repeats;
            }

            // a one-shot alarm is disabled once it has fired
            if (!combined) {
                alarmModel.isEnabled = false;
                result = true;
            }
            alarmModel.save(this);
        }
        return result;
    }

    /**
     * Cancelling first means re-arming an id replaces its earlier alarm. A disabled model just
     * ends up cancelled, with its wake-lock entry dropped.
     */
    public void setAlarm(Context context, AlarmModel alarmModel) {

        PendingIntent pendingIntent = createPendingIntent(context, alarmModel);

        cancelAlarm(context, pendingIntent, alarmModel.id);

        if (alarmModel.isEnabled) {
            setAlarm(context, alarmModel.toCalendar(), pendingIntent, alarmModel.id);
        }
    }

    private void cancelAlarm(Context context, PendingIntent pendingIntent, int alarmId) {
        cancelAlarm(context, pendingIntent);
        releaseWakeLock(alarmId);
    }

    @SuppressLint("NewApi")
    private static void setAlarm(Context context, Calendar calendar, PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set may deliver the alarm at an inexact time, so setExact is used to
        // keep the chosen time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        Log.i("Alarm setted", calendar + "");

    }

    private void setAlarm(Context context, Calendar calendar, PendingIntent pendingIntent, int alarmId) {
        setAlarm(context, calendar, pendingIntent);
        requestWakeLock(alarmId);
    }

    private static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * FLAG_UPDATE_CURRENT reuses one PendingIntent per id and replaces its extras with this model.
     * That is what lets the cancel in setAlarm find the alarm armed earlier.
     */
    private static PendingIntent createPendingIntent(Context context, AlarmModel alarmModel) {
        Intent i = wrapAlarmIntent(context, alarmModel);

        // the alarm id serves as the request code
        return PendingIntent.getService(context, alarmModel.id, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Entry point for other components. The model is serialized into the intent and scheduled on
     * the service's worker thread.
     */
    public static void setServiceAlarm(Context context, AlarmModel alarmModel) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(context.getPackageName() + ACTION_SET_ALARM);
        intent.putExtra(FIELD_ALARM_DATA, alarmModel);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        processIntent(intent);
    }

    @Override
    public IBinder onBind(Intent i) {
        // The service is only ever started, never bound.
        return null;
    }
}
