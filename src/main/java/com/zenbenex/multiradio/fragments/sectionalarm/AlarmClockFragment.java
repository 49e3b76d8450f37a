/*
 * Alarm clock tab that edits a ChannelAlarmModel loaded by AlarmBaseFragment, through an enable
 * switch, a time chooser, a repeat-days chooser and a hidden channel chooser. Listener classes in
 * this package call back into showTimePicker, showRepeatDialog, setChannel and setAlarmEnabled,
 * and the shown changes end in saveAlarm. The model keeps repeat days in Calendar order starting
 * on Sunday, but the screen shows them in the locale's week order, so two index rotations convert
 * between the two orders.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.views.ChoseView;
import com.zenbenex.multiradio.views.timepicker.TimePickerDialog;
import com.zenbenex.radio.alarm.AlarmModel;
import com.zenbenex.radio.alarm.service.AlarmService;
import com.zenbenex.radio.domain.DataModel;
import com.multiradio.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint({"DefaultLocale", "UseSparseArrays"})
public class AlarmClockFragment extends AlarmBaseFragment<ChannelAlarmModel> {

    SwitchCompat enableSwitch;
    ChoseView timeView;
    private ChoseView channelView;
    private ChoseView daysView;

    private CharSequence[] longDayNames;
    private CharSequence[] shortDayNames;

    private DataModel.StationInfoData defaultStation;

    // Inverts Calendar.getDisplayNames so that each DAY_OF_WEEK value, 1 for Sunday up to 7, maps
    // to its name in the given style and locale. If two names share a value, the one iterated last
    // wins.
    public static Map<Integer,String> getDaysOfWeek(Calendar calendar, Locale locale, int style) {
        Map<String, Integer> days = calendar.getDisplayNames(Calendar.DAY_OF_WEEK, style, locale);
        Map<Integer, String> result = new HashMap<>();
        for (Map.Entry<String, Integer> pair : days.entrySet())
            result.put(pair.getValue(), pair.getKey());

        return result;
    }

    // Upper-cases only the first character, so lundi becomes Lundi, and returns an empty sequence
    // unchanged.
    public static CharSequence upperFirst(CharSequence s) {
        final int N = s.length();
        if (N == 0) return s;
        return Character.toUpperCase(s.charAt(0)) + s.subSequence(1, N).toString();
    }

    @Override
    protected Class<ChannelAlarmModel> getAlarmModelClass() {
        return ChannelAlarmModel.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one setChannel uses. The chosen station is shown, stored in the
        // model and saved at once.
        if(resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            DataModel.StationInfoData selectedStation = (DataModel.StationInfoData)
                    data.getSerializableExtra(AlarmChannelsFragment.SELECTED_STATION);

            channelView.setChoseText(selectedStation.name);

            getAlarmModel().stationInfo = selectedStation;

            saveAlarm();
        }
    }

    @Override
    public void onAlarmActivated(int alarmId, AlarmModel model) {
        // Ignores events for other alarm ids and mirrors only this alarm's enabled state on the
        // switch.
        if (alarmId == getAlarmId()) {
            enableSwitch.setChecked(model.isEnabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_alarm_clock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captured when the view is built, and stored later by setAlarmEnabled as the alarm's
        // station.
        defaultStation = MultiRadioApp.getInstance().getRadio();

        Calendar newCalendar = Calendar.getInstance();
        Locale locale = getResources().getConfiguration().locale;
        Map<Integer, String> longDays = getDaysOfWeek(newCalendar, locale, Calendar.LONG);
        Map<Integer, String> shortDays = getDaysOfWeek(newCalendar, locale, Calendar.SHORT);

        // The name arrays must exist before getDisplayRepeatingDays and updateRepeatLabel below,
        // which read their lengths.
        longDayNames = getDaysOfWeek(longDays, newCalendar.getFirstDayOfWeek());
        shortDayNames = getDaysOfWeek(shortDays, newCalendar.getFirstDayOfWeek());

        timeView = (ChoseView) view.findViewById(R.id.time);
        channelView = (ChoseView) view.findViewById(R.id.channel);
        daysView = (ChoseView) view.findViewById(R.id.days);

        timeView.setOnClickListener(new AlarmClickListener(this));
        channelView.setOnClickListener(new ChannelClickListener(this));
        daysView.setOnClickListener(new ActionClickListener(this));

        enableSwitch = (SwitchCompat) view.findViewById(R.id.switch1);
        final ChannelAlarmModel alarmModel = getAlarmModel();
        enableSwitch.setChecked(alarmModel.isEnabled);
        enableSwitch.setOnCheckedChangeListener(new AlarmEnabledListener(this));

        timeView.setChoseText(formatTime(getTimeHour(), getTimeMinute()));
        DataModel.StationInfoData info = alarmModel.stationInfo;
        channelView.setChoseText(info != null? info.name: null);

        boolean[] daySet = getDisplayRepeatingDays(alarmModel);
        updateRepeatLabel(daySet);

        channelView.setVisibility(View.GONE);
    }

    protected void setAlarmEnabled(boolean isChecked) {
        ChannelAlarmModel alarmModel = getAlarmModel();
        alarmModel.isEnabled = isChecked;
        // Each toggle also overwrites the model's station with defaultStation before saving.
        alarmModel.stationInfo = defaultStation;
        saveAlarm();
    }

    protected void setChannel(){
        SubActivity.startSubActivityForResult(getParentFragment(), 1,
                AlarmChannelsFragment.class.getName(),
                "alarm", null,
                R.string.settings_channel_for_alarm_clock, R.drawable.ic_menu_alarm_clock);
    }

    // Lets the listener classes of this package refresh the repeat label.
    static void refreshRepeatLabel(AlarmClockFragment fragment, boolean[] daySet) {
        fragment.updateRepeatLabel(daySet);
    }

    // Hands the current model to AlarmService.setServiceAlarm and then persists it. Both calls use
    // getActivity, so the fragment must be attached.
    final void saveAlarm() {
        AlarmModel model = getAlarmModel();
        AlarmService.setServiceAlarm(getActivity(), model);
        //save changes
        model.save(getActivity());
    }

    @Override
    protected int getAlarmId() { return 666; }

    @Override
    protected ChannelAlarmModel getAlarmModelDefault() {
        return new ChannelAlarmModel(getAlarmId());
    }

    // Converts a display-order array back to model order, where model index i takes display index
    // (N + i - (first - 1)) % N. With Monday first (2) and N of 7, model 0 (Sunday) reads display
    // 6 and model 1 reads display 0. It writes into the model's array in place and does not save.
    final void applyRepeatingDays(boolean[] daySet) {
        int N = daySet.length;
        int firstDayOfWeek = getCalendar().getFirstDayOfWeek();

        boolean[] repeatingDays = getAlarmModel().repeatingDays;
        for (int i = 0; i < repeatingDays.length; ++i) {
            repeatingDays[i] = daySet[(N + i - (firstDayOfWeek - 1)) % N];
        }
    }

    // No set day gives label_off and all days give label_always. Otherwise the short names of the
    // set days are joined in display order, for example Mon, Wed.
    private void updateRepeatLabel(boolean[] daySet) {

        List<CharSequence> days = new ArrayList<>();
        for (int i = 0; i < shortDayNames.length; i++) {
            if (daySet[i]) {
                days.add(shortDayNames[i]);
            }
        }

        String repeat;
        if (days.size() > 0) {
            repeat = (days.size() < shortDayNames.length)?
                    TextUtils.join(", ", days) :
                    getResources().getString(R.string.label_always);
        } else {
            repeat = getResources().getString(R.string.label_off);
        }
        daysView.setChoseText(repeat);
    }

    // Lists names in week order from firstDayOfWeek, with entry i using key (i + first - 1) %
    // count + 1. With Monday (2) first, entry 0 is key 2 and entry 6 wraps to key 1, Sunday.
    public static CharSequence[] getDaysOfWeek
            (Map<Integer,String> daysMap, int firstDayOfWeek) {
        int count = daysMap.size();
        String[] res = new String[count];

        for (int i = 0; i < count; i++)
            res[i] = (String) upperFirst(daysMap.get((i + firstDayOfWeek - 1) % count + 1));

        return res;
    }

    // Always uses two digits each in 24-hour style, so 7 and 5 give 07:05, whatever the device's
    // clock setting.
    static String formatTime(int hour, int minute){
        return String.format("%02d:%02d", hour, minute);
    }

    // Inverse of applyRepeatingDays: display index i reads model index (i + first - 1) % N. With
    // Monday first, display 0 is model 1 and display 6 is model 0.
    private boolean[] getDisplayRepeatingDays(ChannelAlarmModel alarmModel) {

        boolean[] daySet = new boolean[longDayNames.length];
        boolean[] repeatingDays = alarmModel.repeatingDays;

        int N = daySet.length;
        int firstDayOfWeek = getCalendar().getFirstDayOfWeek();
        for (int i = 0; i < repeatingDays.length; ++i) {
            daySet[i] = repeatingDays[(i + (firstDayOfWeek - 1)) % N];
        }
        return daySet;
    }

    final void showTimePicker() {
        int hour = getTimeHour();
        int minute = getTimeMinute();

        // Opens the picker at the model's time, following the device's 24-hour setting, and
        // TimeSetListener receives the chosen time.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(),
                new TimeSetListener(this),
                hour, minute, DateFormat.is24HourFormat(getActivity()));

        dialog.show();
    }

    final void showRepeatDialog() {
        boolean[] daySet = getDisplayRepeatingDays(getAlarmModel());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.label_repeat));
        // The same daySet array goes to the dialog and to both listeners, so the choice listener
        // and the OK button share one array. Cancel has no listener and only closes the dialog.
        builder.setPositiveButton("OK", new DaysDialogOkListener(this, daySet));
        builder.setMultiChoiceItems(longDayNames, daySet, new DaysChoiceListener(this, daySet));
        builder.setNegativeButton(getResources().getString(R.string.action_cancel), null);
        builder.show();
    }
}
