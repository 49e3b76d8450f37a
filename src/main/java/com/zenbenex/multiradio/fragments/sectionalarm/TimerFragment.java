/*
 * A countdown timer screen built on the generic alarm base fragment, using a fixed alarm id. The
 * user picks hours and minutes in a 24-hour picker and flips a toggle. TimerCheckedListener then
 * writes the time into the TimerAlarmModel, registers it with AlarmService and saves it, and
 * setRunningState swaps the logo for a countdown text. While the timer runs, a TickRunnable posted
 * to the fragment's Handler redraws the remaining time once per second until stopTimerAnimation
 * removes it. onAlarmActivated syncs the toggle when this alarm's state is reported.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenbenex.multiradio.ActivationProvider;
import com.zenbenex.multiradio.views.timepicker.TimePicker;
import com.zenbenex.radio.alarm.AlarmModel;
import com.zenbenex.radio.alarm.service.AlarmService;
import com.multiradio.R;

public class TimerFragment extends AlarmBaseFragment<TimerAlarmModel> {

    TimePicker timePicker;

    private ToggleButton startToggle;
    private View logoView;
    private TextView timeText;
    private Handler handler = new Handler();
    private Runnable tickRunnable = null;

    /**
     * Formats a duration as H:MM:SS, with hours not wrapped at 24 and a leading minus for negative
     * input. For example, 3723500 ms gives 3723 s, which is 1 h, 2 min and 3 s, shown as
     * "1:02:03".
     */
    public static String millisecondsToTimeString(long milliSeconds) {
        boolean negative = milliSeconds < 0;
        // The division truncates toward zero, so partial seconds are dropped and 999 ms shows as
        // 0:00:00.
        int totalSeconds = (int) (Math.abs(milliSeconds) / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = (totalSeconds / 60) / 60;
        String negativeIndication = "";
        if (negative)
            negativeIndication = "-";
        return negativeIndication + String.format("%01d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * A timestamp of zero or less draws nothing and leaves the previous text in place. Past target
     * times are clamped to zero, so the display stops at 0:00:00 instead of going negative.
     */
    protected void drawBackTimer(long timestamp) {
        if (timestamp > 0) {
            long timeLeft = Math.max(timestamp - System.currentTimeMillis(), 0);
            timeText.setText(millisecondsToTimeString(timeLeft));
        }
    }

    @Override
    protected Class<TimerAlarmModel> getAlarmModelClass() {
        return TimerAlarmModel.class;
    }

    @Override
    public void onAlarmActivated(int alarmId, AlarmModel alarmModel) {

        // Only events for this fragment's fixed id touch the toggle. When the state differs,
        // setChecked fires TimerCheckedListener, which calls setTimer again and updates the
        // running state.
        if (alarmId == getAlarmId()) {
            startToggle.setChecked(alarmModel.isEnabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_alarm_timer, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ticks are stopped on detach so the self-reposting runnable stops drawing into this
        // fragment's views.
        stopTimerAnimation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TimerAlarmModel alarmModel = getAlarmModel();

        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        // The picker starts at the base fragment's stored time, shown in 24-hour form so no AM/PM
        // choice is needed.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentMinute(getTimeMinute());
        timePicker.setCurrentHour(getTimeHour());

        startToggle = (ToggleButton) view.findViewById(R.id.start);
        startToggle.setTextOff(getString(R.string.action_start));
        startToggle.setTextOn(getString(R.string.action_cancel));
        logoView = view.findViewById(R.id.logo);
        timeText = (TextView) view.findViewById(R.id.time);
        logoView.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.INVISIBLE);
        // The toggle is set before its listener is attached, so restoring the saved state here
        // neither reschedules nor resaves the timer.
        startToggle.setChecked(alarmModel.isEnabled);
        startToggle.setOnCheckedChangeListener(new TimerCheckedListener(this, alarmModel));

        // The display is set by hand because the listener did not fire for the initial check.
        setRunningState(alarmModel.isEnabled);
    }

    /**
     * Called for both start and stop, where only the model's isEnabled flag differs. The alarm is
     * handed to AlarmService before it is saved.
     */
    protected void setTimer(TimerAlarmModel alarm) {
        AlarmService.setServiceAlarm(getActivity(), alarm);
        alarm.save(getActivity());
    }

    protected void showActivationError() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivationProvider) {
            ((ActivationProvider) activity).showActivationError();
        }
    }

    /**
     * Does nothing when there is no model. Otherwise the old tick is removed first so only one
     * TickRunnable loops at a time, then a new one is posted to run at once.
     */
    protected void startTimerAnimation() {
        TimerAlarmModel alarmModel = getAlarmModel();
        if (alarmModel != null) {
            stopTimerAnimation();
            tickRunnable = new TickRunnable(alarmModel);
            handler.post(tickRunnable);
        }
    }

    protected void stopTimerAnimation() {
        // Removing the pending post ends the loop, because run reposts itself only when it
        // executes.
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    protected TimerAlarmModel getAlarmModelDefault() {
        return new TimerAlarmModel(getAlarmId());
    }

    /**
     * Running hides the logo, shows the countdown and locks the picker, so the shown time matches
     * the scheduled one. Stopping reverses this and unlocks the picker.
     */
    final void setRunningState(boolean isRunning) {
        if (isRunning) {
            logoView.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.VISIBLE);
            timePicker.setEnabled(false);
            startTimerAnimation();
        } else {
            timeText.setVisibility(View.INVISIBLE);
            logoView.setVisibility(View.VISIBLE);
            stopTimerAnimation();
            timePicker.setEnabled(true);
            stopTimerAnimation();
        }

    }

    /**
     * The target time is read once at construction, so a changed model needs a new TickRunnable,
     * which startTimerAnimation creates.
     */
    private class TickRunnable implements Runnable {
        private long timestamp;

        public TickRunnable(AlarmModel alarmModel) {
            timestamp = alarmModel.toTimestamp();
        }

        @Override
        public void run() {
            drawBackTimer(timestamp);
            // Draws before reposting with a 1000 ms delay, so the text updates as soon as the
            // first post runs.
            handler.postDelayed(this, 1000);
        }

    }

    @Override
    protected int getAlarmId() {
        // Every TimerFragment uses this same id, so there is a single timer alarm, and
        // onAlarmActivated filters on it.
        return 777;
    }
}
