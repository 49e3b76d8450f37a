/*
 * Records through the library's RecorderHelper on MultiRadioService, taking the recording
 * directory and the split-tracks flag from the app-wide settings so callers supply only a cover
 * path.
 */
package com.zenbenex.multiradio.service.helpers;

import android.content.Context;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radiostreaming.helper.RecorderHelper;

/**
 * Recorder helper bound to MultiRadioService that records
 * with the app's recording settings.
 */
public class AppRecorderHelper extends RecorderHelper {

    public AppRecorderHelper(Context context, RecorderEventListener listener) {
        super(context, MultiRadioService.class, listener);
    }

    /**
     * Settings are read at each call, so a changed recording directory applies to the next
     * recording.
     */
    public void startRecord(String coverPath) {

        startRecord(MultiRadioApp.getInstance().getSettings().getRecordingDir(),
                coverPath, MultiRadioApp.getInstance().getSettings().getSplitTracks());
    }
}
