/*
 * Click handler that passes every click to its PremiumDialog's onMonthClick, which the dialog
 * wires to the one-month view.
 */
package com.zenbenex.multiradio.fragments.premium;

import android.view.View;

class MonthClickListener implements View.OnClickListener {

    final PremiumDialog dialog;

    MonthClickListener(PremiumDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onMonthClick();
    }
}
