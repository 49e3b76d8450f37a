/*
 * Subclass of the platform time picker with only the two-argument constructor, which layout
 * inflation uses and which the dialog calls with null attributes.
 */
package com.zenbenex.multiradio.views.timepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's time picker. It is the platform TimePicker, so layouts and TimePickerDialog share one
 * type.
 */
public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
