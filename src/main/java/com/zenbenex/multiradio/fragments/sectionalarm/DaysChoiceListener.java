/*
 * Records each tick or untick in a multi-choice days dialog into a boolean array shared with the
 * caller, so the array always reflects the current selection.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.content.DialogInterface;

class DaysChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final AlarmClockFragment fragment;
    final boolean checkedDays[];

    DaysChoiceListener(AlarmClockFragment fragment, boolean[] checkedDays) {
        this.fragment = fragment;
        this.checkedDays = checkedDays;
    }

    @Override
    public void onClick(DialogInterface dialog, int which,
                        boolean isChecked) {
        // which is the item's index in the dialog list, so the array needs at least as many
        // entries as the list.
        checkedDays[which] = isChecked;
    }

}
