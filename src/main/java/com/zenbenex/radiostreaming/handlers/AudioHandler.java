/*
 * Links the service to the system music-stream volume and to an Equalizer attached to an audio
 * session. Requests arrive as intents, either through handleMessage or through EventReceiver for
 * package-prefixed audio-session broadcasts. The action returned by
 * MultiService.filterActionByPackage is matched against the dot-prefixed constants. Volume is
 * exchanged as a fraction of the stream maximum, and mute works by remembering that fraction and
 * setting the level to 0. A settings observer rebroadcasts the volume on every level change and
 * tags whether the app caused it. Equalizer settings are loaded at construction, applied to each
 * new session equalizer and saved when replaced. release unregisters the observer and receiver.
 */
package com.zenbenex.radiostreaming.handlers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.zenbenex.radiostreaming.service.MultiService;

public class AudioHandler implements ServiceHandler {

    /**
     * Action and event suffixes start with a dot and are appended to the package name when
     * broadcasts are built, as in sendEqualizerInfo.
     */
    public static final String ACTION_AUDIO_SET_MUTE = ".ACTION_AUDIO_SET_MUTE";
    public static final String ACTION_AUDIO_SET_VOLUME = ".ACTION_AUDIO_SET_VOLUME";
    public static final String ACTION_AUDIO_SET_EQUALIZER_INFO = ".ACTION_AUDIO_SET_EQUALIZER_INFO";
    public static final String ACTION_REQUEST_AUDIO_EQUALIZER_INFO = ".ACTION_REQUEST_AUDIO_EQUALIZER_INFO";
    public static final String ACTION_REQUEST_AUDIO_VOLUME_INFO = ".ACTION_REQUEST_AUDIO_VOLUME_INFO";
    public static final String EVENT_AUDIO_VOLUME = ".EVENT_AUDIO_VOLUME";
    public static final String EVENT_AUDIO_EQUALIZER_INFO = ".EVENT_AUDIO_EQUALIZER_INFO";
    public static final String FIELD_AUDIO_MUTE = "com.zenbenex.radiostreaming.FIELD_AUDIO_MUTE";
    public static final String FIELD_AUDIO_VOLUME = "com.zenbenex.radiostreaming.FIELD_AUDIO_VOLUME";
    public static final String FIELD_AUDIO_CHANGING_FROM_APP = "com.zenbenex.radiostreaming.FIELD_AUDIO_CHANGING_FROM_APP";
    public static final String FIELD_AUDIO_EQUALIZER_INFO = "com.zenbenex.radiostreaming.FIELD_AUDIO_EQUALIZER_INFO";
    private SettingsContentObserver mSettingsContentObserver;
    private EventReceiver receiver;
    private Service service;
    /**
     * Set by setMasterVolume and setAudioMute, reported by the next updateVolume and then cleared,
     * so only the change that follows an app request is marked as coming from the app.
     */
    private boolean volumeFromApp;
    /**
     * Fraction saved when muting; it is restored on unmute and reported as the master volume while
     * muted, and it stays 0 until the first mute.
     */
    private float lastVolume;
    private AudioManager audioManager;
    private Equalizer trackEq;
    private EqualizerInfo equalizerInfo;

    public AudioHandler(Service service) {
        this.service = service;
        equalizerInfo = EqualizerInfo.loadEqualizerInfo(service.getApplicationContext());
        // The observer reads getAudioManager in its field initializer, which needs service,
        // assigned above. It watches Settings.System and its descendants.
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        service.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);

        this.receiver = new EventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(service.getPackageName() + ".EVENT_AUDIO_SESSION");
        // Android 13 and later require an export flag; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onSendBroadcast(Intent intent) {
    }

    @Override
    public void release() {
        service.getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        service.unregisterReceiver(receiver);
    }

    private void onAudioSessionIntent(Intent intent) {
        // Defaults to -1 when the extra is absent and is passed on unchanged.
        int sessionId = intent.getIntExtra("com.zenbenex.radiostreaming.FIELD_AUDIO_SESSION_ID", -1);

        createAudio(sessionId);
    }

    @Override
    public void handleMessage(Intent intent) {
        switch (MultiService.filterActionByPackage(intent.getAction(), service)) {
            case ACTION_AUDIO_SET_VOLUME:
                // Falls back to 0.8 of the maximum when the intent carries no volume.
                setMasterVolume(intent.getFloatExtra(FIELD_AUDIO_VOLUME, 0.8f));
                break;
            case ACTION_AUDIO_SET_MUTE:
                setAudioMute(intent.getBooleanExtra(FIELD_AUDIO_MUTE, false));
                break;
            case ACTION_AUDIO_SET_EQUALIZER_INFO:
                setEqualizerInfo((EqualizerInfo) intent.getSerializableExtra(FIELD_AUDIO_EQUALIZER_INFO));
                break;
            case ACTION_REQUEST_AUDIO_EQUALIZER_INFO:
                sendEqualizerInfo(equalizerInfo);
                break;
            case ACTION_REQUEST_AUDIO_VOLUME_INFO:
                // Answers with changeFromApp false because a request is not itself a volume
                // change.
                sendStreamVolumeData(getMasterVolume(), isStreamMuted(), false);
                break;
            case ".EVENT_AUDIO_SESSION":
                onAudioSessionIntent(intent);
                break;
        }
    }

    /**
     * Any exception is caught and printed; since the old equalizer was already released, no
     * equalizer stays attached.
     */
    public void createAudio(int sessionId) {
        try {
            // Priority 0. The equalizer of the earlier session is released first, so if
            // construction throws, trackEq stays null.
            releaseAudio();
            trackEq = new Equalizer(0, sessionId);
            if (trackEq != null && equalizerInfo != null) {
                equalizerInfo.setupEqualizer(trackEq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseAudio() {
        if (trackEq != null) {
            trackEq.release();
            trackEq = null;
        }
    }

    /**
     * Replaces the stored settings, applies them to the live equalizer if one exists, and persists
     * them.
     */
    private void setEqualizerInfo(EqualizerInfo equalizerInfo) {
        this.equalizerInfo = equalizerInfo;
        if (trackEq != null) {
            equalizerInfo.setupEqualizer(trackEq);
        }
        equalizerInfo.saveEqualizer(service.getApplicationContext());
    }

    public void setMasterVolume(float volume) {
        volumeFromApp = true;
        setVolume(volume, false);
    }

    private void setVolume(float volume, boolean showUi) {
        AudioManager audio = getAudioManager();
        // The fraction is scaled to the stream maximum and truncated; for example, a maximum of 15
        // and a volume of 0.5 give (int) 7.5 = 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume), showUi ? AudioManager.FLAG_SHOW_UI : 0);
    }

    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) service.getApplicationContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    private void setAudioMute(boolean mute) {
        Log.i("stream mute", mute + "");
        volumeFromApp = true;
        if (mute) {
            // Records the current fraction before zeroing, so unmuting can restore it.
            lastVolume = getVolume();
            setVolume(0, false);
        } else {
            setVolume(lastVolume, false);
        }
    }

    public float getMasterVolume() {
        // While muted, the real level is near 0, so the pre-mute fraction is reported instead.
        if (isStreamMuted()) {
            return lastVolume;
        }
        return getVolume();
    }

    public float getVolume() {
        AudioManager audio = getAudioManager();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: level 7 of maximum 15 gives 0.4667.
        return ((audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f) / max);
    }

    public boolean isStreamMuted() {
        // Below 1% of the maximum counts as muted; with a maximum of 15, only level 0 qualifies,
        // because level 1 is 0.067.
        return getVolume() < 0.01;
    }

    public void updateVolume() {
        // Reports and then consumes the app flag.
        sendStreamVolumeData(getMasterVolume(), isStreamMuted(), volumeFromApp);
        volumeFromApp = false;
    }

    private void sendEqualizerInfo(EqualizerInfo info) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_AUDIO_EQUALIZER_INFO);
        intent.putExtra(FIELD_AUDIO_EQUALIZER_INFO, info);
        service.sendBroadcast(intent);
    }


    private void sendStreamVolumeData(float volume, boolean muted, boolean changeFromApp) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_AUDIO_VOLUME);
        intent.putExtra(FIELD_AUDIO_VOLUME, volume);
        intent.putExtra(FIELD_AUDIO_MUTE, muted);
        intent.putExtra(FIELD_AUDIO_CHANGING_FROM_APP, changeFromApp);
        service.sendBroadcast(intent);
    }

    // Broadcasts the volume whenever the music stream level changes in system settings
    public class SettingsContentObserver extends ContentObserver {
        /**
         * Starts from the level at construction so that the first change can be detected.
         */
        int previousVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);

        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int currentVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            int delta = previousVolume - currentVolume;
            // Other settings changes leave the music level equal and are ignored.
            if (delta != 0) {
                updateVolume();
                previousVolume = currentVolume;
            }
        }
    }

    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Session broadcasts share handleMessage's dispatch with service requests.
            handleMessage(intent);
        }
    }

}
