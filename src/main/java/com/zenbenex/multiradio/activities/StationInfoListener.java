/*
 * Handles the station info response on the splash screen. A non-null result is stored as the app's
 * radio, and then either a localization load starts or the main activity opens. A null result is
 * reported to the activity's error handler as a server error and then a final error, and the
 * stored radio is cleared.
 */
package com.zenbenex.multiradio.activities;

import android.util.Log;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.domain.DataListener;
import com.zenbenex.radio.domain.DataModel;

class StationInfoListener implements DataListener<DataModel.StationInfoData> {

    final SplashActivity activity;

    StationInfoListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(DataModel.StationInfoData result) {
        if (result != null) {
            MultiRadioApp.getInstance().setRadio(result);
            // The main activity opens here only when the localizer says the station's localization
            // is already current.
            if (!MultiRadioApp.getInstance().getLocalizer().isActual(result.localization)) {
                activity.loadLocalization(result.localization);
            } else {
                Log.e("response", "" + result);
                activity.openMainActivity();
            }
        } else {
            activity.errorHandler.onServerError();
            activity.errorHandler.onFinallyError();
            MultiRadioApp.getInstance().setRadio(null);
        }
    }
}
