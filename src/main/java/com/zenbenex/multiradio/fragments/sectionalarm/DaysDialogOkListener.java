/*
 * When the dialog's confirm button is pressed, it pushes the shared day flags into the fragment,
 * refreshes the repeat label from the same array and saves the alarm.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.content.DialogInterface;

class DaysDialogOkListener implements DialogInterface.OnClickListener {
    final AlarmClockFragment fragment;
    final boolean[] checkedDays;

    DaysDialogOkListener(AlarmClockFragment fragment, boolean[] checkedDays) {
        this.fragment = fragment;
        this.checkedDays = checkedDays;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Days are applied to the model before saveAlarm runs, so the saved alarm carries the new
        // repeat pattern.
        fragment.applyRepeatingDays(checkedDays);
        AlarmClockFragment.refreshRepeatLabel(fragment, checkedDays);
        fragment.saveAlarm();
    }

}
