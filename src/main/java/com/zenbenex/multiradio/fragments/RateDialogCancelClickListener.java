/*
 * Click listener that forwards a tap on its view to the rate dialog's onCancelClick handler.
 */
package com.zenbenex.multiradio.fragments;

import android.view.View;

class RateDialogCancelClickListener implements View.OnClickListener {
    final RateDialog dialog;

    RateDialogCancelClickListener(RateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onCancelClick();
    }
}
