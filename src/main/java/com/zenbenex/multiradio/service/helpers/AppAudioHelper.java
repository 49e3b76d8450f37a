/*
 * Subclasses the streaming library's AudioHelper, passing MultiRadioService as the service class
 * together with the caller's context and event listener.
 */
package com.zenbenex.multiradio.service.helpers;

import android.content.Context;

import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radiostreaming.helper.AudioHelper;

public class AppAudioHelper extends AudioHelper {

    public AppAudioHelper(Context context, AudioHelper.AudioEventsListener listener) {
        super(context, MultiRadioService.class, listener);
    }
}
