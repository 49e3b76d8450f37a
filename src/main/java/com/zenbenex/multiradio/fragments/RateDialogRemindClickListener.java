/*
 * Click listener that forwards a tap on its view to the rate dialog's onRemindClick handler.
 */
package com.zenbenex.multiradio.fragments;

import android.view.View;

class RateDialogRemindClickListener implements View.OnClickListener {
    final RateDialog dialog;

    RateDialogRemindClickListener(RateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onRemindClick();
    }
}
