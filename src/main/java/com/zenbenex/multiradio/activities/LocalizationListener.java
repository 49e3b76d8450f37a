/*
 * Receives a downloaded localization map, logs it, stores it in the localizer under the locale
 * given at construction, then opens the main activity.
 */
package com.zenbenex.multiradio.activities;

import android.util.Log;

import com.zenbenex.multiradio.domain.DataListener;
import com.zenbenex.multiradio.localization.Localizer;

import java.util.Map;

class LocalizationListener implements DataListener<Map<String, String>> {

    final Localizer localizer;
    final String locale;
    final SplashActivity activity;

    LocalizationListener(SplashActivity splashActivity, Localizer localizer, String locale) {
        this.activity = splashActivity;
        this.localizer = localizer;
        this.locale = locale;
    }

    @Override
    public void onResponse(Map<String, String> result) {
        // A null map is logged as "null" by the string concatenation instead of failing.
        Log.e("loadLocalization", "" + result);
        // Saving happens before the main activity is opened, so the strings are stored first.
        localizer.saveLocalization(locale, result);
        activity.openMainActivity();
    }
}
