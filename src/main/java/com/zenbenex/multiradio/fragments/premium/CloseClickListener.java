/*
 * Click handler that closes the PremiumDialog it was built with, by calling its close method.
 */
package com.zenbenex.multiradio.fragments.premium;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final PremiumDialog dialog;

    CloseClickListener(PremiumDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.close();
    }
}
