/*
 * Click handler that passes every click to its PremiumDialog's onYearClick, which the dialog wires
 * to the one-year view.
 */
package com.zenbenex.multiradio.fragments.premium;

import android.view.View;

class YearClickListener implements View.OnClickListener {

    final PremiumDialog dialog;

    YearClickListener(PremiumDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onYearClick();
    }
}
