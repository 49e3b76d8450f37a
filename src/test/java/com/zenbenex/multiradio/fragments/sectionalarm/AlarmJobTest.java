/*
 * Drives the alarm clock (J12) and sleep timer (J13) through the running app under Robolectric,
 * and checks the next-alarm and re-arm rules of the alarm model directly. Shared static helpers
 * walk view trees, open drawer sections, and read the shadow AlarmManager and the broadcasts sent
 * so far. The radio service's playback status is inferred from those broadcasts. Alarms never fire
 * by themselves: a test takes one off the shadow schedule and sends its PendingIntent, then polls
 * with waitFor until the app's reaction shows. The @After teardown stops the player so one test's
 * playback cannot leak into the next, and SettingsJobTest reuses it.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.multiradio.views.ChoseView;
import com.zenbenex.radio.alarm.AlarmModel;
import com.zenbenex.radio.alarm.service.AlarmService;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12 alarm clock and J13 sleep timer, driven in the running app, and the alarm rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /**
     * Depth-first, pre-order search that also tests the root itself, returning the first view of
     * the type or null when none matches.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first walk as find, matching a TextView whose text has exactly the same
     * characters as the given string; contentEquals compares characters, so styled text still
     * matches its plain content.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the drawer, taps the section's item and closes the drawer, as a user does (without the
     * slide animations, which the host does not draw).
     */
    public static void openSection(MainActivity main, int name) throws Exception {
        DrawerLayout drawer = find(main.getWindow().getDecorView(), DrawerLayout.class);
        drawer.openDrawer(GravityCompat.START, false);
        // In the drawer's own list: the options drawer has a row with the same text.
        View item = findText(drawer.findViewById(R.id.material_drawer_slider_layout), main.getString(name));
        // Climbs from the matched label to the row that is a direct child of the drawer's
        // RecyclerView, since the row is what performClick must reach. If the text was not found,
        // item is null and this throws NullPointerException.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        AppDriver.idle();
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // The section is found by its fragment tag and its pages by type among its child
        // fragments; the first instance of the type wins, and a missing page fails the test with
        // AssertionError.
        Fragment section = main.getSupportFragmentManager().findFragmentByTag("alarm_fragment");
        for (Fragment f : section.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static ShadowAlarmManager alarms() {
        // The shadow records every alarm the app sets, so tests inspect and fire them instead of
        // waiting for real time.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Every alarm-test wait shares this limit of 10000, twice the one used in stopRadio.
        return AppDriver.waitFor(condition, 10000);
    }

    public static boolean playing() {
        MultiRadioService service = AppDriver.service(MultiRadioService.class);
        // Reports false when no MultiRadioService instance exists yet, rather than failing.
        return service != null && service.getRadioPlayerHandler().isPlaying();
    }

    static RadioPlayerHandler.RadioPlaybackStatus lastStatus() {
        Application app = RuntimeEnvironment.getApplication();
        RadioPlayerHandler.RadioPlaybackStatus status = null;
        // Every broadcast sent so far is scanned and the last matching one wins, so the result is
        // the most recent status, or null if none was ever sent. The action carries the package
        // name as a prefix.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((app.getPackageName() + RadioPlayerHandler.EVENT_PLAYBACK_STATUS).equals(intent.getAction())) {
                status = (RadioPlayerHandler.RadioPlaybackStatus) intent.getSerializableExtra(RadioPlayerHandler.FIELD_PLAYBACK_STATUS);
            }
        }
        return status;
    }

    /** Stops the radio and waits for its player thread to report the stop, so nothing of it reaches the next test. */
    @After
    public void stopRadio() throws Exception {
        MultiRadioService service = AppDriver.service(MultiRadioService.class);
        if (service != null) {
            service.getRadioPlayerHandler().stopPlayer();
            // Passes when the radio never broadcast a status or the latest one is stop; the wait's
            // result is ignored, so teardown goes on even after the limit.
            AppDriver.waitFor(() -> lastStatus() == null || lastStatus() == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP, 5000);
            AppDriver.idle();
        }
    }

    /** Takes the next alarm off the schedule and sends its intent, as the system does when it is due. */
    static ShadowAlarmManager.ScheduledAlarm fireNextAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow schedule, unlike
        // peekNextScheduledAlarm, so a later count sees one fewer until the app schedules again.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        alarm.operation.send();
        return alarm;
    }

    static int alarmId(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The id comes from the AlarmModel serialized in the PendingIntent's saved intent under
        // FIELD_ALARM_DATA.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        return ((AlarmModel) intent.getSerializableExtra(AlarmService.FIELD_ALARM_DATA)).id;
    }

    static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Today's midnight plus the given days, with no milliseconds. */
    static long midnightIn(int days) {
        // Example: midnightIn(0) is today at 00:00:00.000 and midnightIn(7) is the same weekday
        // next week; adding to DAY_OF_YEAR rolls over month and year ends.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTimeInMillis();
    }

    static long withoutMillis(Calendar calendar) {
        // Changes the passed calendar itself, then returns its time with milliseconds cleared so
        // it compares exactly with midnightIn.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** J12: time and repeat days are set in the dialogs, the alarm plays the station and the one-shot switch turns off. */
    @Test
    public void alarmClockPlaysTheStationAndTurnsOff() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Set before the app starts, so the time dialog must come up in 24-hour mode.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        MainActivity main = AppDriver.startApp();
        openSection(main, R.string.section_alarm_clock);
        View page = page(main, AlarmClockFragment.class).getView();
        final SwitchCompat enabled = (SwitchCompat) page.findViewById(R.id.switch1);
        ChoseView time = (ChoseView) page.findViewById(R.id.time);
        ChoseView days = (ChoseView) page.findViewById(R.id.days);
        assertFalse(enabled.isChecked());
        // With no repeat days the row shows the off label.
        assertEquals(main.getString(R.string.label_off), days.getChoseText().toString());

        // Repeat on Monday and Wednesday, then back to none.
        days.performClick();
        AppDriver.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Positions 1 and 3 give the days shown as Mon and Wed, as asserted below.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("Mon, Wed", days.getChoseText().toString());
        // The alarm clock's model is saved under id 666, and the choice is stored as soon as OK is
        // pressed.
        boolean[] saved = AlarmModel.loadAlarm(app, 666, ChannelAlarmModel.class).repeatingDays;
        assertTrue(saved[AlarmModel.MONDAY] && saved[AlarmModel.WEDNESDAY] && !saved[AlarmModel.TUESDAY]);
        days.performClick();
        AppDriver.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the same positions again unchecks them, so the repeat set is empty again.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(main.getString(R.string.label_off), days.getChoseText().toString());

        // The time dialog follows the device's 24-hour setting; OK turns the alarm on and schedules it.
        time.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        assertTrue(picker.is24HourView());
        // The alarm time, two hours past the current hour at minute 15, is always between 1 h 15
        // and 2 h 15 ahead. Example: at 22:40 the hour is 0, so it falls tomorrow at 00:15, 1 h 35
        // ahead.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        picker.setHour(hour);
        picker.setMinute(15);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(String.format("%02d:15", hour), time.getChoseText().toString());
        assertTrue(enabled.isChecked());
        // OK both switches the alarm on and schedules exactly one system alarm.
        assertTrue(waitFor(() -> alarms().getScheduledAlarms().size() == 1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar when = at(alarm.getTriggerAtMs());
        assertEquals(hour, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, when.get(Calendar.MINUTE));
        assertEquals(0, when.get(Calendar.SECOND));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The trigger must lie in the future and at most one day ahead.
        assertTrue(ahead > 0 && ahead <= 24 * 3600 * 1000L);
        ChannelAlarmModel stored = AlarmModel.loadAlarm(app, 666, ChannelAlarmModel.class);
        assertTrue(stored.isEnabled);
        assertEquals(hour, stored.timeHour);
        // The alarm stores the station that is currently selected in the app.
        assertEquals(MultiRadioApp.getInstance().getRadio().id, stored.stationInfo.id);

        // When it fires the station plays, and the spent one-shot alarm turns the switch off.
        assertFalse(playing());
        fireNextAlarm();
        assertTrue(waitFor(AlarmJobTest::playing));
        // One-shot alarm: after it fires, the switch, the saved model and the schedule must all
        // show it spent.
        assertTrue(waitFor(() -> !enabled.isChecked()));
        assertFalse(AlarmModel.loadAlarm(app, 666, ChannelAlarmModel.class).isEnabled);
        assertTrue(waitFor(() -> alarms().getScheduledAlarms().isEmpty()));
    }

    /** J13: the countdown runs while the timer is on; when it fires playback stops and the toggle turns off. */
    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        MainActivity main = AppDriver.startApp();
        // Playback is started first so the timer has something to stop.
        main.findViewById(R.id.play).performClick();
        assertTrue(waitFor(AlarmJobTest::playing));

        openSection(main, R.string.section_alarm_clock);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        AppDriver.idle();
        View page = page(main, TimerFragment.class).getView();
        TimePicker picker = (TimePicker) page.findViewById(R.id.timePicker);
        final ToggleButton start = (ToggleButton) page.findViewById(R.id.start);
        final TextView countdown = (TextView) page.findViewById(R.id.time);
        assertEquals(View.INVISIBLE, countdown.getVisibility());

        Calendar now = Calendar.getInstance();
        // The picker is set to one hour after the current hour and minute, so the first countdown
        // must read close to an hour: 0:58:xx, 0:59:xx or exactly 1:00:00.
        picker.setHour((now.get(Calendar.HOUR_OF_DAY) + 1) % 24);
        picker.setMinute(now.get(Calendar.MINUTE));
        start.performClick();
        // The countdown ticks must leave the main thread idle between them.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, at most 10000. A countdown that posts its next
        // tick with no delay would keep the looper busy, and the loop would end with the assertion
        // failing.
        for (int i = 0; i < 10000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("the main thread never goes idle", looper.isIdle());
        AppDriver.idle();
        assertTrue(start.isChecked());
        assertFalse(picker.isEnabled());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        String first = countdown.getText().toString();
        assertTrue(first, first.matches("(0:5[89]:[0-5]\\d|1:00:00)"));
        assertTrue(waitFor(() -> alarms().getScheduledAlarms().size() == 1));

        // The countdown ticks on.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotEquals(first, countdown.getText().toString());

        ShadowAlarmManager.ScheduledAlarm alarm = fireNextAlarm();
        // 777 is the id the sleep timer's alarm carries.
        assertEquals(777, alarmId(alarm));
        assertTrue(waitFor(() -> !playing()));
        assertTrue(waitFor(() -> !start.isChecked()));
        assertTrue(picker.isEnabled());
        assertEquals(View.INVISIBLE, countdown.getVisibility());
    }

    /** Next alarm time: a one-shot time already past today, and repeat days this week or next. */
    @Test
    public void nextAlarmTime() {
        // A new model has time 00:00 and no repeat days.
        ChannelAlarmModel model = new ChannelAlarmModel(1);
        // 00:00 has always passed today.
        assertEquals(midnightIn(1), withoutMillis(model.toCalendar()));

        // DAY_OF_WEEK runs from 1 for Sunday to 7, so this gives 0 to 6 with Sunday as 0, which is
        // the index used in repeatingDays.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        model.repeatingDays[today] = true;
        // Only today repeats and 00:00 has passed, so the next alarm is the same weekday a week
        // on.
        assertEquals(midnightIn(7), withoutMillis(model.toCalendar()));

        // Example: on Friday (5), (5 + 2) % 7 gives 0, Sunday, two days ahead, which now beats the
        // seven-day wait.
        model.repeatingDays[(today + 2) % 7] = true;
        assertEquals(midnightIn(2), withoutMillis(model.toCalendar()));

        model.repeatingDays[(today + 1) % 7] = true;
        // Tomorrow is now a repeat day and is the earliest.
        assertEquals(midnightIn(1), withoutMillis(model.toCalendar()));
    }

    /** After firing, a one-shot alarm is saved disabled and not scheduled again; a repeating one is re-armed. */
    @Test
    public void firedOneShotIsSpentAndRepeatingIsRearmed() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        ChannelAlarmModel once = new ChannelAlarmModel(1);
        once.isEnabled = true;
        ChannelAlarmModel weekly = new ChannelAlarmModel(2);
        weekly.isEnabled = true;
        weekly.repeatingDays[today] = true;
        AlarmService.setServiceAlarm(app, once);
        AlarmService.setServiceAlarm(app, weekly);
        // Both alarms are scheduled before the wake lock is taken, which is the latest one
        // created.
        assertTrue(waitFor(() -> alarms().getScheduledAlarms().size() == 2));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

        // Both at 00:00: the one-shot tomorrow comes first, the weekly one in seven days.
        assertEquals(1, alarmId(fireNextAlarm()));
        // The null check comes first because the one-shot model has to be saved under id 1 before
        // its flag can be read.
        assertTrue(waitFor(() -> AlarmModel.loadAlarm(app, 1, ChannelAlarmModel.class) != null
                && !AlarmModel.loadAlarm(app, 1, ChannelAlarmModel.class).isEnabled));
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(2, alarmId(left.get(0)));

        assertEquals(2, alarmId(fireNextAlarm()));
        // The weekly alarm, once fired, is scheduled again, bringing the count back to one.
        assertTrue(waitFor(() -> alarms().getScheduledAlarms().size() == 1));
        ShadowAlarmManager.ScheduledAlarm rearmed = alarms().peekNextScheduledAlarm();
        assertEquals(2, alarmId(rearmed));
        // Integer division then multiplication by 1000 truncates the trigger to whole seconds.
        // Example: a trigger ending in 123 ms becomes one ending in 000, matching midnightIn(7).
        assertEquals(midnightIn(7), rearmed.getTriggerAtMs() / 1000 * 1000);
        assertTrue(AlarmModel.loadAlarm(app, 2, ChannelAlarmModel.class).isEnabled);

        // the wake lock held while an alarm is pending goes with the service
        assertTrue(lock.isHeld());
        // onDestroy is called directly to check that tearing the service down releases the lock.
        AppDriver.service(AlarmService.class).onDestroy();
        assertFalse(lock.isHeld());
    }
}
