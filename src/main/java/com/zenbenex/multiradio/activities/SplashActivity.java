/*
 * Splash screen that requests project information from the data provider each time it becomes
 * visible, using an alert-based error handler that offers retry and exit. One request is tracked
 * at a time: loadProjectInfo and loadLocalization each store theirs in projectRequest, and onStop
 * cancels whichever is pending. openMainActivity moves on to the main screen.
 */
package com.zenbenex.multiradio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.appimpl.AlertErrorHandler;
import com.zenbenex.multiradio.domain.ProviderRequest;
import com.zenbenex.multiradio.localization.Localizer;
import com.multiradio.R;

public class SplashActivity extends BaseActivity {
    ProviderRequest projectRequest;
    AlertErrorHandler errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // Built in onCreate because onStart, which runs afterwards, passes it to the first
        // request.
        errorHandler = new AlertErrorHandler(this, new RetryClickListener(this), new ExitClickListener(this));
        Log.e("Localizer", "Localizer");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so returning to the splash screen from the background requests
        // the project info again.
        loadProjectInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (projectRequest != null) {
            projectRequest.cancel();
        }
    }

    final void loadProjectInfo() {
        projectRequest = getDataProvider().getProjectInfo(new StationInfoListener(this), errorHandler);
    }

    final void loadLocalization(final String stationId) {
        Localizer localizer = MultiRadioApp.getInstance().getLocalizer();
        String code = localizer.getLangCode();
        LocalizationListener localizationListener = new LocalizationListener(this, localizer, stationId);
        // Errors in the localization request go to a fallback handler that is given the same
        // listener.
        FallbackLocalizationErrorHandler fallbackErrorHandler = new FallbackLocalizationErrorHandler(this, localizationListener);
        // Overwrites the tracked request, so onStop now cancels the localization load rather than
        // the project request.
        projectRequest = dataProvider.getLocalization(code, localizationListener, fallbackErrorHandler);
    }


    final void openMainActivity() {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing the splash screen keeps back from returning to it.
        finish();
    }

}
