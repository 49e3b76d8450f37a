/*
 * Android service that owns the radio recorder, radio player, track player and audio handlers and
 * passes every start-command intent with an action to all of them in the order they were added. It
 * also follows phone call state through two CallListeners, one per player handler, and a broadcast
 * receiver for its own package-prefixed playback status events and headset plugging. Radio and
 * track playback are kept exclusive: a play status from one player makes the service issue a stop
 * action for the other. Every broadcast the service sends is also handed to all handlers on the
 * main thread.
 */
package com.zenbenex.radiostreaming.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenbenex.radiostreaming.handlers.AudioHandler;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.RadioRecorderHandler;
import com.zenbenex.radiostreaming.handlers.ServiceHandler;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * represents activity logic and handles user commands.
 *  instantiates a service handler and sends requested messages to them
 */
public class MultiService extends Service {
    /**
     * Dispatch order for handleMessage, onSendBroadcast and release follows the insertion order
     * set in onCreate.
     */
    private List<ServiceHandler> serviceHandlers = new ArrayList<ServiceHandler>();
    private RadioPlayerHandler radioPlayerHandler;
    private TrackPlayerHandler trackPlayerHandler;
    private AudioHandler audioHandler;
    private RadioRecorderHandler radioRecorderHandler;

    private EventReceiver receiver;

    private TelephonyManager telephonyManager;

    private CallListener radioCallListener;
    private CallListener trackCallListener;

    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After the package name is stripped, the service's own actions become the suffixes
            // matched below, while the headset action, which does not contain the package name,
            // stays as it is.
            String action = MultiService.filterActionByPackage(intent.getAction(), context);
            switch (action) {
                case ".EVENT_PLAYBACK_STATUS":
                    onRadioPlaybackStatusIntent(intent);
                    break;
                case ".EVENT_MEDIA_PLAYBACK_STATUS":
                    onMediaPlaybackStatusIntent(intent);
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    onHeadsetIntent(intent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created first because the radio player handler is built around its RadioRecorder.
        radioRecorderHandler = new RadioRecorderHandler(this);

        radioPlayerHandler = new RadioPlayerHandler(this, radioRecorderHandler.getRadioRecorder(), getUserAgent());
        trackPlayerHandler = new TrackPlayerHandler(this);
        audioHandler = new AudioHandler(this);

        addServiceHandler(radioRecorderHandler);
        addServiceHandler(radioPlayerHandler);
        addServiceHandler(trackPlayerHandler);
        addServiceHandler(audioHandler);


        radioCallListener = new CallListener(radioPlayerHandler);
        trackCallListener = new CallListener(trackPlayerHandler);

        telephonyManager = (TelephonyManager) (this.getSystemService(Context.TELEPHONY_SERVICE));
        // Both player handlers receive call state events, so each reacts to calls on its own.
        telephonyManager.listen(radioCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        telephonyManager.listen(trackCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        // broadcast receiver. listeaning to playback status events and headset events
        receiver = new EventReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ".EVENT_PLAYBACK_STATUS");
        intentFilter.addAction(getPackageName() + ".EVENT_MEDIA_PLAYBACK_STATUS");
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

        // The filter uses the package prefix that filterActionByPackage later strips; the receiver
        // is unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);

    }


    public RadioPlayerHandler getRadioPlayerHandler() {
        return radioPlayerHandler;
    }

    public void addServiceHandler(ServiceHandler handler) {
        this.serviceHandlers.add(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Players are stopped before the call listeners and receiver are removed and before the
        // handlers are released.
        radioPlayerHandler.stopPlayer();
        trackPlayerHandler.stopMediaPlayer();

        try {
            if (telephonyManager != null)
                telephonyManager.listen(radioCallListener, PhoneStateListener.LISTEN_NONE);
            if (telephonyManager != null)
                telephonyManager.listen(trackCallListener, PhoneStateListener.LISTEN_NONE);
            radioCallListener = null;
            trackCallListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterReceiver(receiver);

        for (ServiceHandler handler : serviceHandlers)
            handler.release();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void sendBroadcast(final Intent intent) {
        super.sendBroadcast(intent);
        // Handlers are told about the broadcast on a later main-looper turn, after
        // super.sendBroadcast has returned, whatever thread called this.
        final Handler handler = new Handler(this.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                onSendBroadcast(intent);
            }
        });

    }

    protected void onSendBroadcast(Intent intent) {
        for (ServiceHandler handler : serviceHandlers)
            handler.onSendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as Android delivers when restarting a sticky service, or an intent
        // without an action is not dispatched; the service stops itself only when neither player
        // is playing, and otherwise stays sticky.
        if (intent == null || (intent != null && intent.getAction() == null)) {
            if (!this.isPlaying()) {
                this.stopSelf();
                return START_NOT_STICKY;
            }
        } else {
            this.handleMessage(intent);
        }
        return START_STICKY;

    }

    public void onHeadsetIntent(Intent intent) {
        // A missing state extra reads as -1 and falls to the default branch.
        int state = intent.getIntExtra("state", -1);
        switch (state) {
            case 0:
                Log.d(getClass().getName(), "Headset is unplugged");
                onHeadsetUnpluged();
                break;
            case 1:
                Log.d(getClass().getName(), "Headset is plugged");
                break;
            default:
                Log.d(getClass().getName(), "I have no idea what the headset state is");
        }
    }

    /**
     * Unplugging stops the radio player but only pauses track playback.
     */
    private void onHeadsetUnpluged() {
        if (radioPlayerHandler != null)
            radioPlayerHandler.stopPlayer();
        if (trackPlayerHandler != null)
            trackPlayerHandler.pauseMediaPlayback();
    }

    private boolean isPlaying() {
        return radioPlayerHandler.isPlaying() || trackPlayerHandler.isPlaying();
    }

    protected void handleMessage(Intent intent) {
        for (ServiceHandler handler : serviceHandlers)
            handler.handleMessage(intent);
    }

    private void onMediaPlaybackStatusIntent(Intent intent) {
        if (intent.hasExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_STATUS") &&
                (TrackPlayerHandler.MediaPlaybackStatus) intent.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_STATUS") == TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY) {
            stopRadioPlayback();
        }
    }

    private void onRadioPlaybackStatusIntent(Intent intent) {
        if (intent.hasExtra("com.zenbenex.radiostreaming.FIELD_PLAYBACK_STATUS") &&
                (RadioPlayerHandler.RadioPlaybackStatus) intent.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_PLAYBACK_STATUS") == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY) {
            stopMediaPlayback();
        }
    }

    /**
     * Calls onStartCommand directly instead of starting the service, so the stop action reaches
     * every handler synchronously on the calling thread.
     */
    public void stopRadioPlayback() {
        Intent intent = new Intent();
        intent.setAction(this.getPackageName() + ".ACTION_RADIO_STOP_PLAYBACK");
        onStartCommand(intent, 0, 0);
    }

    public void stopMediaPlayback() {
        Intent intent = new Intent();
        intent.setAction(this.getPackageName() + ".ACTION_MEDIA_STOP");
        onStartCommand(intent, 0, 0);
    }

    /**
     * Returns the part after the package name, or the action unchanged when it does not contain
     * it. Example: with package com.example.app, com.example.app.EVENT_PLAYBACK_STATUS splits into
     * an empty string and .EVENT_PLAYBACK_STATUS, and the second part is returned. A null action
     * is returned as null.
     */
    public static String filterActionByPackage(String action, Context context) {
        if (action != null) {
            String[] splitter = action.split(context.getPackageName());
            if (splitter.length > 1) {
                action = splitter[1];
            }
        }
        return action;
    }

    /**
     * Passed to RadioPlayerHandler in onCreate; this class supplies null.
     */
    protected String getUserAgent() {
        return null;
    }
}
