/*
 * Click listener that forwards a tap on its view to the rate dialog's onRateClick handler.
 */
package com.zenbenex.multiradio.fragments;

import android.view.View;

class RateDialogRateClickListener implements View.OnClickListener {
    final RateDialog dialog;

    RateDialogRateClickListener(RateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onRateClick();
    }
}
