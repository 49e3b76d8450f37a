package com.zenbenex.radiostreaming.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenbenex.radiostreaming.handlers.EqualizerInfo;
import com.zenbenex.radiostreaming.service.MultiService;

/**
 * An helper to communicate with {@link MultiService} service
 * to change equalizer, volume and mute parameters and to receive
 * events relative to audio
 */

public class AudioHelper {

    private Context context;
    private Class<?> serviceClass;

    private AudioEventsListener audioEventsListener;

    public AudioHelper(Context context, Class<?> serviceClass,
                       AudioEventsListener audioEventsListener) {
        this.context = context;
        this.audioEventsListener = audioEventsListener;
        this.serviceClass = serviceClass;

        // The receiver is registered inside the constructor. Each new AudioHelper therefore
        // listens from construction onward and must be paired with exactly one unregister() call.
        receiver = new EventReceiver();
        filter = new IntentFilter();

        //register filter actions to make simple to manually handle broadcasted events
        //MULTI SERVICE can notify you about events inside service
        filter.addAction(context.getPackageName() + ".EVENT_AUDIO_EQUALIZER_INFO");
        filter.addAction(context.getPackageName() + ".EVENT_AUDIO_VOLUME");

        // RECEIVER_NOT_EXPORTED exists only from API 33 and keeps broadcasts from other apps out
        // of this receiver. Older versions fall back to the two-argument overload, which takes no
        // export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregister internal registered inside AudioHelper receiver to
     * send/handle notifications of AudioHelper
     *
     * Application must invoke this method if AudioHelper is not need already
     */

    public void unregister() {
        // This must run on the same context that registered the receiver. A second call, or a call
        // from another context, makes Android throw IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    /**
     * Helper method for sending to service request for immediate
     * fetching of the equalizer info event
     */

    public void requestEqualizerInfo() {
        // Nothing is returned here; any answer reaches the listener later through the receiver.
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_REQUEST_AUDIO_EQUALIZER_INFO");
        context.startService(intent);
    }

    /**
     * Helper method for applying of {@link EqualizerInfo} audioEqualizerInfo
     * on audio controller of {@link MultiService}
     *
     * @param audioEqualizerInfo instance of {@link EqualizerInfo} which must be applied
     *                           in {@link MultiService}
     */

    public void sendEqualizerInfo(EqualizerInfo audioEqualizerInfo) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_AUDIO_SET_EQUALIZER_INFO");
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_AUDIO_EQUALIZER_INFO", audioEqualizerInfo);
        context.startService(intent);
    }

    /**
     * Helper method to send to service new master value of volume
     *
     * @param volume master volume which must be set in {@link MultiService} service
     */

    public void sendMasterVolume(float volume) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_AUDIO_SET_VOLUME");
        // The event receiver reads this same key with getFloatExtra, so the value must stay a
        // float.
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_AUDIO_VOLUME", volume);
        context.startService(intent);
    }

    /**
     * Helper method to send to service new master mute value
     *
     * @param isMuted master mute of application which must be set in {@link MultiService} service
     */

    public void sendMuted(boolean isMuted) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_AUDIO_SET_MUTE");
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_AUDIO_MUTE", isMuted);
        context.startService(intent);
    }

    /**
     * Helper method for sending to service request for immediate
     * fetching of the audio volume event
     */

    public void requestVolumeInfo() {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_REQUEST_AUDIO_VOLUME_INFO");
        context.startService(intent);
    }

    /*
     * Internal broadcast receiver to determine notification and info events of audio service
     */

    private EventReceiver receiver;
    private IntentFilter filter;

    /**
     * Because this is an inner class, the registered receiver keeps this helper and its listener
     * reachable until unregister() is called.
     */
    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cases are the action suffixes added to the filter in the constructor. A new
            // event needs both a filter action there and a case here.
            switch (MultiService.filterActionByPackage(intent.getAction(), context)) {
                case ".EVENT_AUDIO_VOLUME":
                    // A broadcast without the volume extra is reported as 0.8, and a missing mute
                    // or app flag is reported as false. Missing values therefore look like real
                    // ones to the listener.
                    float volume = intent.getFloatExtra(
                            "com.zenbenex.radiostreaming.FIELD_AUDIO_VOLUME",
                            0.8F
                    );

                    boolean isMuted = intent.getBooleanExtra(
                            "com.zenbenex.radiostreaming.FIELD_AUDIO_MUTE",
                            false
                    );

                    boolean isChangingFromApp = intent.getBooleanExtra(
                            "com.zenbenex.radiostreaming.FIELD_AUDIO_CHANGING_FROM_APP",
                            false
                    );

                    if (AudioHelper.this.audioEventsListener != null) {
                        AudioHelper.this.audioEventsListener.onVolumeChange(
                                volume,
                                isMuted,
                                isChangingFromApp
                        );
                    }
                break;

                case ".EVENT_AUDIO_EQUALIZER_INFO":
                    // This is null when the extra is absent, and the listener receives it as is.
                    EqualizerInfo info = (EqualizerInfo) intent.getSerializableExtra(
                            "com.zenbenex.radiostreaming.FIELD_AUDIO_EQUALIZER_INFO"
                    );

                    if (AudioHelper.this.audioEventsListener != null) {
                        AudioHelper.this.audioEventsListener.onEqualizerInfo(info);
                    }
                break;
            }
        }
    }

    /**
     * Application MUST use this interface to create callbacks for
     * notification of state of audio events inside the service
     */

    public interface AudioEventsListener {
        /**
         * Event invoked when {@link EqualizerInfo} info was received from {@link MultiService}
         *
         * @param equalizerInfo instance of {@link EqualizerInfo} received from {@link MultiService}
         */

        void onEqualizerInfo(EqualizerInfo equalizerInfo);

        /**
         * Event invoked when audio volume info was received from {@link MultiService}
         *
         * @param volume new volume value
         * @param isMuted current mute state which currently set
         * @param changingFromApp determine if volume change occurred from application or from outside
         */

        void onVolumeChange(float volume, boolean isMuted, boolean changingFromApp);
    }
}
