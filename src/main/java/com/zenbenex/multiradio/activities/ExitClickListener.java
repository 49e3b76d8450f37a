/*
 * Dialog button handler that finishes the splash activity whichever button index it receives,
 * since the which argument is ignored.
 */
package com.zenbenex.multiradio.activities;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    ExitClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
