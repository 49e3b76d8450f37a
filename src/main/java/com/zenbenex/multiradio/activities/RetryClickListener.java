/*
 * Dialog button handler that restarts loading of project information on the splash activity,
 * whichever button index it receives.
 */
package com.zenbenex.multiradio.activities;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    RetryClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadProjectInfo();
    }
}
