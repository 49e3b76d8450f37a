/*
 * Error handler for a localization request. After the silent base handling of the final error, it
 * starts a new localization request for "en" with the same data listener.
 */
package com.zenbenex.multiradio.activities;

import com.zenbenex.multiradio.appimpl.SilentErrorHandler;
import com.zenbenex.multiradio.domain.DataListener;

class FallbackLocalizationErrorHandler extends SilentErrorHandler {

    final SplashActivity activity;
    final DataListener listener;

    FallbackLocalizationErrorHandler(SplashActivity activity, DataListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onFinallyError() {
        super.onFinallyError();
        // The new request handle replaces whatever was stored in activity.projectRequest.
        activity.projectRequest = activity.dataProvider.getLocalization("en", listener, activity.errorHandler);
    }
}
