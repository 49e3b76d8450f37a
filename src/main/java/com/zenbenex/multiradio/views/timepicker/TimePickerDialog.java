/*
 * An AlertDialog whose only content is a TimePicker set to the given hour, minute and clock mode,
 * with this object as the click handler of both buttons. onClick reports the picker's hour and
 * minute to the listener for the positive button only; AlertDialog closes the dialog itself after
 * either button.
 */
package com.zenbenex.multiradio.views.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog holding a TimePicker. The OK button reports the picked time to the OnTimeSetListener;
 * Cancel only dismisses.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    private final TimePicker timePicker;
    private final OnTimeSetListener timeSetListener;

    public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                            boolean is24HourView) {
        super(context);
        // May be null; the OK button then only closes the dialog.
        timeSetListener = listener;

        timePicker = new TimePicker(getContext(), null);
        timePicker.setIs24HourView(is24HourView);
        // The hour is 0 to 23 in both clock modes; is24HourView changes only how it is shown, so
        // 14 appears as 2 PM in 12-hour mode.
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        setView(timePicker);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button fails this test, so Cancel reports nothing.
        if (which == BUTTON_POSITIVE && timeSetListener != null) {
            // Takes any pending keyboard entry into the picker before reading it.
            timePicker.clearFocus();
            timeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());
        }
    }
}
