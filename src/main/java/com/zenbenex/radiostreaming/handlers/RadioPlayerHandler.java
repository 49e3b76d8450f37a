/*
 * Drives internet radio playback inside an Android Service: intents passed to handleMessage
 * choose, start and stop a stream, the aacdecoder MultiPlayer plays it and calls back into this
 * handler, and each status change, stream title and error goes out as a broadcast whose action is
 * the app package name plus a suffix constant. A status field tracks the player lifecycle, and
 * playerStopped uses it to tell a requested stop from an unexpected one, which is retried. Buffer
 * sizes live in private SharedPreferences and are reread whenever a player is built. Phone call
 * callbacks stop playback and restart it once the line is idle.
 */
package com.zenbenex.radiostreaming.handlers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenbenex.radiostreaming.service.CallListener;
import com.zenbenex.radiostreaming.service.MultiService;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.spoledge.aacdecoder.RecorderCallback;

import java.io.Serializable;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class RadioPlayerHandler implements ServiceHandler, PlayerCallback, CallListener.CallStateListener {
    /**
     * Action and event constants start with a dot, and outgoing broadcasts prepend the service
     * package name, so EVENT_PLAYBACK_STATUS is sent as the package name followed by
     * .EVENT_PLAYBACK_STATUS; incoming actions are matched against these suffixes after
     * filterActionByPackage.
     */
    public static final String ACTION_RADIO_SET = ".ACTION_RADIO_SET";
    public static final String ACTION_RADIO_PLAY = ".ACTION_RADIO_PLAY";
    public static final String ACTION_RADIO_STOP_PLAYBACK = ".ACTION_RADIO_STOP_PLAYBACK";
    public static final String ACTION_RADIO_BACK_POSITION = ".ACTION_RADIO_BACK_POSITION";
    public static final String EVENT_PLAYBACK_STATUS = ".EVENT_PLAYBACK_STATUS";
    public static final String EVENT_RADIO_INFO = ".EVENT_RADIO_INFO";
    public static final String EVENT_RADIO_PLAYBACK_DATA = ".EVENT_RADIO_PLAYBACK_DATA";
    public static final String ACTION_REQUEST_RADIO_PLAYBACK_STATUS = ".ACTION_REQUEST_RADIO_PLAYBACK_STATUS";
    public static final String ACTION_REQUEST_RADIO_PLAYBACK_DATA = ".ACTION_REQUEST_RADIO_PLAYBACK_DATA";
    public static final String ACTION_REQUEST_RADIO_INFO = ".ACTION_REQUEST_RADIO_INFO";
    /**
     * Extra keys, unlike the actions, are complete fixed strings and get no package prefix.
     */
    public static final String FIELD_PLAYBACK_STATUS = "com.zenbenex.radiostreaming.FIELD_PLAYBACK_STATUS";
    public static final String FIELD_RADIO_STREAM_DATA = "com.zenbenex.radiostreaming.FIELD_RADIO_STREAM_DATA";
    public static final String FIELD_RADIO_TRACK_TITLE = "com.zenbenex.radiostreaming.FIELD_RADIO_TRACK_TITLE";

    public static final String FIELD_RADIO_BACK_MILLS = "com.zenbenex.radiostreaming.FIELD_RADIO_BACK_MILLS";
    public static final String FIELD_RADIO_USE_METADATA = "com.zenbenex.radiostreaming.FIELD_RADIO_USE_METADATA";

    public static final String EVENT_RADIO_PLAYBACK_ERROR = ".EVENT_RADIO_PLAYBACK_ERROR";
    public static final String FIELD_RADIO_ERROR_DATA = "com.zenbenex.radiostreaming.FIELD_RADIO_ERROR_DATA";

    public static final String FIELD_RADIO_NEW_DATA = "com.zenbenex.radiostreaming.FIELD_RADIO_NEW_DATA";

    public static final String FIELD_RADIO_PLAYBACK_DATA = "com.zenbenex.radiostreaming.FIELD_RADIO_PLAYBACK_DATA";

    /**
     * Defaults in milliseconds used when a preference is unset: 500 ms of audio buffer, 700 ms of
     * decode buffer and 10 * 1000 = 10000 ms of history.
     */
    private static final int DEFAULT_AUDIO_BUFFER_SIZE = 500;
    private static final int DEFAULT_DECODE_BUFFER_SIZE = 700;
    private static final int DEFAULT_HISTORY_BUFFER_SIZE = 10 * 1000;
    private Service service;
    /**
     * Stream from the latest PLAY or SET intent; the reconnect in tryResumePlaying replays this
     * one.
     */
    private RadioStreamData streamData;
    /**
     * Stream whose info is reported and whose link onIdle restarts; set by setStream and
     * playStream.
     */
    private RadioStreamData currentStreamData;
    /**
     * Non-null from startPlayer until stopPlayer or the next startPlayer; isPlaying reads only
     * this.
     */
    private MultiPlayer multiPlayer;
    /**
     * Partial wake lock held between playerStarted and playerStopped so the CPU keeps running with
     * the screen off.
     */
    private PowerManager.WakeLock wakeLock;
    private static final String RADIO_PLAYER_TAG = "radio_player_tag";
    private static final String AUDIO_BUFFER_TAG = "audio_buffer";
    private static final String DECODE_BUFFER_TAG = "decode_buffer";
    private static final String HISTORY_BUFFER_TAG = "history_buffer_tag";
    /**
     * Last StreamTitle metadata value; empty until one arrives and not cleared when the stream
     * changes.
     */
    private String currentSongTitle = "";
    private String metadataEncoding;
    /**
     * When false, playerMetadata ignores titles; each PLAY and SET intent resets it, defaulting to
     * true if the extra is absent.
     */
    private boolean useMetadata = true;
    /**
     * Single instance mutated in place and broadcast as a Serializable extra;
     * getHistoryBackOffsetMs returns its backMills.
     */
    private RadioPlaybackData radioPlaybackData = new RadioPlaybackData();
    /**
     * Last status set through setRadioPlaybackStatus; playerStopped reads it to choose between
     * retrying and reporting a stop.
     */
    private RadioPlaybackStatus radioPlaybackStatus = RadioPlaybackStatus.PLAYBACK_STATUS_STOP;
    /**
     * Set by callDetect when a call interrupts playback, cleared by each startPlayer, and checked
     * by onIdle to resume.
     */
    private boolean pausedForDial = false;

    private RecorderCallback recorderCallback;

    private String userAgent;

    /**
     * Getters fall back to the defaults above; savers use apply, so writes are asynchronous, and
     * new buffer sizes take effect the next time startPlayer builds a player.
     */
    public static int getAudioBufferSizeMs(Context c) {
        SharedPreferences settings = getSettings(c);
        return settings.getInt(AUDIO_BUFFER_TAG, DEFAULT_AUDIO_BUFFER_SIZE);
    }

    public static int getDecodeBufferSizeMs(Context c) {
        SharedPreferences settings = getSettings(c);
        return settings.getInt(DECODE_BUFFER_TAG, DEFAULT_DECODE_BUFFER_SIZE);
    }

    public static int getHistoryBufferSizeMs(Context c) {
        SharedPreferences settings = getSettings(c);
        return settings.getInt(HISTORY_BUFFER_TAG, DEFAULT_HISTORY_BUFFER_SIZE);
    }

    public static void saveAudioBufferSizeMs(Context c, int bufferSizeMs) {
        getSettings(c).edit().putInt(AUDIO_BUFFER_TAG, bufferSizeMs).apply();
    }

    public static void saveDecodeBufferSizeMs(Context c, int bufferSizeMs) {
        getSettings(c).edit().putInt(DECODE_BUFFER_TAG, bufferSizeMs).apply();
    }

    public static void saveHistoryBufferSizeMs(Context c, int bufferSizeMs) {
        getSettings(c).edit().putInt(HISTORY_BUFFER_TAG, bufferSizeMs).apply();
    }

    /**
     * All buffer settings share one private preferences file named by RADIO_PLAYER_TAG.
     */
    private static SharedPreferences getSettings(Context c) {
        return c.getSharedPreferences(RADIO_PLAYER_TAG, Context.MODE_PRIVATE);
    }


    /**
     * Builds the handler with a user agent that getUserAgent returns; the two-argument form leaves
     * it null.
     */
    public RadioPlayerHandler(Service service, RecorderCallback recorderCallback, String userAgent) {
        this(service, recorderCallback);
        this.userAgent = userAgent;
    }

    public RadioPlayerHandler(Service service, RecorderCallback recorderCallback) {
        this.service = service;
        this.recorderCallback = recorderCallback;
        radioPlaybackData.historyBufferSizeMs = getHistoryBufferSizeMs(service);
        // The wake lock is only created here; playerStarted acquires it and playerStopped releases
        // it.
        wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "multiradio:radio_wake_lock");
        Log.e("APPLICATION_ID", "com.zenbenex.advancedstreaming " + service.getPackageName());
    }

    // Registers a URL handler for the "icy" protocol used by SHOUTcast streams
    private void addIcyProtocolHandler() {
        Log.e(getClass().getSimpleName(), "addIcyProtocolHandler");
        try {
            // The JVM accepts a stream handler factory only once per process; a second call throws
            // an Error, which the Throwable catch below absorbs and logs.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d("test", "Asking for stream handler for protocol: '" + protocol + "'");
                    // Returning null for any other protocol lets URL use its built-in handlers, so
                    // http and https keep working.
                    if ("icy".equals(protocol)) {
                        return new IcyURLStreamHandler();
                    }
                    return null;
                }
            });
            Log.i(getClass().getSimpleName(), "addIcyProtocolHandler success");
        } catch (Throwable t) {
            Log.w("test", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }
    }

    @Override
    public void handleMessage(Intent intent) {
        String action = intent.getAction();
        if (action != null)
            switch (MultiService.filterActionByPackage(action, service)) {
                case ACTION_RADIO_PLAY:
                    radioPlaybackData.backMills = 0;
                    radioPlaybackData.historyBufferSizeMs = getHistoryBufferSizeMs(service);
                    // getSerializableExtra returns null when the extra is missing; playStream then
                    // sends nothing and starts nothing.
                    streamData = (RadioStreamData) intent.getSerializableExtra(FIELD_RADIO_STREAM_DATA);
                    useMetadata = intent.getBooleanExtra(FIELD_RADIO_USE_METADATA, true);
                    playStream(streamData);
                    break;
                case ACTION_RADIO_SET:
                    useMetadata = intent.getBooleanExtra(FIELD_RADIO_USE_METADATA, true);
                    streamData = (RadioStreamData) intent.getSerializableExtra(FIELD_RADIO_STREAM_DATA);
                    setStream(streamData);
                    break;
                case ACTION_RADIO_STOP_PLAYBACK:
                    stopPlayer();
                    break;
                case ACTION_RADIO_BACK_POSITION:
                    // Offset in milliseconds, 0 when the extra is absent; it is only stored for
                    // getHistoryBackOffsetMs and broadcast, with no call to the player here.
                    radioPlaybackData.backMills = intent.getIntExtra(FIELD_RADIO_BACK_MILLS, 0);
                    radioPlaybackData.historyBufferSizeMs = getHistoryBufferSizeMs(service);
                    sendRadioPlaybackData(radioPlaybackData);
                    break;
                case ACTION_REQUEST_RADIO_PLAYBACK_STATUS:
                    sendPlaybackStatus(radioPlaybackStatus);
                    break;
                case ACTION_REQUEST_RADIO_PLAYBACK_DATA:
                    radioPlaybackData.historyBufferSizeMs = getHistoryBufferSizeMs(service);
                    sendRadioPlaybackData(radioPlaybackData);
                    break;
                case ACTION_REQUEST_RADIO_INFO:
                    // No reply is sent until SET or PLAY has supplied a stream.
                    if (currentStreamData != null) {
                        sendRadioInfo(currentStreamData, currentSongTitle, false);
                    }
                    break;
            }
    }

    private void setStream(RadioStreamData data) {
        currentStreamData = data;
        if (currentStreamData != null) {
            sendRadioInfo(currentStreamData, currentSongTitle, false);
        }
    }

    /**
     * Announces the playback data and STARTING status before the asynchronous start, so listeners
     * see STARTING until playerStarted reports PLAY or a failed start reports STOP.
     */
    private void playStream(RadioStreamData data) {
        currentStreamData = data;
        if (currentStreamData != null) {
            sendRadioPlaybackData(radioPlaybackData);
            setRadioPlaybackStatus(RadioPlaybackStatus.PLAYBACK_STATUS_STARTING);
            startPlayer(currentStreamData.link);
        }
    }

    /**
     * Always discards any existing player and builds a new one, clearing pausedForDial so a later
     * onIdle does not restart it again. A null path or any exception from construction or
     * playAsync is logged and reported as STOP.
     */
    public void startPlayer(String path) {
        pausedForDial=false;
        try {
            // The old player is stopped directly rather than through stopPlayer, so no STOPPING
            // status is sent for it.
            if (multiPlayer != null) {
                multiPlayer.stop();
                multiPlayer = null;
            }
            if (path == null) {
                throw new Exception("stream link is null");
            }
            Log.e("start playing", "" + path);
            radioPlaybackData.backMills = 0;
            // After the block above multiPlayer is always null here, so buffer sizes are reread
            // from preferences on every start.
            if (multiPlayer == null) {
                radioPlaybackData.audioBufferSizeMs = getAudioBufferSizeMs(service);
                radioPlaybackData.decodeBufferSizeMs = getDecodeBufferSizeMs(service);
                radioPlaybackData.historyBufferSizeMs = getHistoryBufferSizeMs(service);
                multiPlayer = new MultiPlayer(this, getRadioRecorder(), radioPlaybackData.audioBufferSizeMs, radioPlaybackData.decodeBufferSizeMs);
                // An encoding given earlier to setMetadataEncoding is applied to each new player.
                if (!TextUtils.isEmpty(metadataEncoding)) {
                    multiPlayer.setMetadataCharEnc(metadataEncoding);
                }

            }
            multiPlayer.playAsync(path);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), e.getMessage() + "");
            setRadioPlaybackStatus(RadioPlaybackStatus.PLAYBACK_STATUS_STOP);
        }
    }

    /**
     * Stores the metadata charset and applies it at once if a player exists; a null or empty value
     * leaves the current player's setting unchanged.
     */
    public void setMetadataEncoding(String metadataEncoding) {
        this.metadataEncoding = metadataEncoding;
        if (!TextUtils.isEmpty(this.metadataEncoding) && multiPlayer != null) {
            multiPlayer.setMetadataCharEnc(this.metadataEncoding);
        }
    }

    private RecorderCallback getRadioRecorder() {
        return recorderCallback;
    }

    /**
     * Marks STOPPING before stopping so that playerStopped, when it runs, treats the stop as
     * requested and reports STOP instead of reconnecting; with no player it does nothing.
     */
    public void stopPlayer() {
        if (multiPlayer != null) {
            setRadioPlaybackStatus(RadioPlaybackStatus.PLAYBACK_STATUS_STOPPING);
            multiPlayer.stop();
            multiPlayer = null;
        }
    }

    /**
     * Status changes go through here so the stored status and the broadcast stay in step.
     */
    private void setRadioPlaybackStatus(RadioPlaybackStatus radioPlaybackStatus) {
        this.radioPlaybackStatus = radioPlaybackStatus;
        sendPlaybackStatus(radioPlaybackStatus);
    }

    private void sendPlaybackStatus(RadioPlaybackStatus radioPlaybackStatus) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_PLAYBACK_STATUS);
        intent.putExtra(FIELD_PLAYBACK_STATUS, radioPlaybackStatus);
        service.sendBroadcast(intent);
    }

    private void sendRadioPlaybackData(RadioPlaybackData radioPlaybackData) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_RADIO_PLAYBACK_DATA);
        intent.putExtra(FIELD_RADIO_PLAYBACK_DATA, radioPlaybackData);
        service.sendBroadcast(intent);
    }

    /**
     * newData is true only for titles just taken from stream metadata and false when current info
     * is resent for SET or a request.
     */
    private void sendRadioInfo(RadioStreamData radioStreamData, String title, boolean newData) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_RADIO_INFO);
        intent.putExtra(FIELD_RADIO_TRACK_TITLE, title);
        intent.putExtra(FIELD_RADIO_STREAM_DATA, radioStreamData);
        intent.putExtra(FIELD_RADIO_NEW_DATA, newData);
        service.sendBroadcast(intent);
    }

    /**
     * The Throwable travels as a Serializable extra.
     */
    private void sendPlayBackError(Throwable t) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_RADIO_PLAYBACK_ERROR);
        intent.putExtra(FIELD_RADIO_ERROR_DATA, t);
        service.sendBroadcast(intent);
    }

    @Override
    public void playerStarted() {
        setRadioPlaybackStatus(RadioPlaybackStatus.PLAYBACK_STATUS_PLAY);
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
    }

    @Override
    public void playerStopped(int perf) {
        // A stop while playing was not requested, so try to reconnect
        if (radioPlaybackStatus == RadioPlaybackStatus.PLAYBACK_STATUS_PLAY) {
            sendPlayBackError(new Exception("Unexpected stop"));
            tryResumePlaying();
        } else {
            setRadioPlaybackStatus(RadioPlaybackStatus.PLAYBACK_STATUS_STOP);
        }

        // The lock is released even when a retry was just started; playerStarted takes it again
        // once the new player runs.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Replays streamData, which resets currentStreamData to it and sends STARTING again; with no
     * stream nothing happens and the status stays PLAY.
     */
    private void tryResumePlaying() {
        Log.i(getClass().getName(), "play stream retrying: " + streamData);
        if (streamData != null) {
            playStream(streamData);
        }
    }

    @Override
    public void playerException(Throwable t) {
        Log.e(getClass().getName(), t.getMessage() + " " + t.getCause() + " " + t);
        sendPlayBackError(t);
        setRadioPlaybackStatus(RadioPlaybackStatus.PLAYBACK_STATUS_PAUSE);
    }

    @Override
    public void playerMetadata(String key, String value) {
        if (useMetadata && key != null && key.equalsIgnoreCase("StreamTitle")) {
            onReceiveSongTitle(value);
        }
    }

    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {
        sendAudioSessionId(audioTrack.getAudioSessionId());
    }

    private void sendAudioSessionId(int audioSessionId) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + ".EVENT_AUDIO_SESSION");
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_AUDIO_SESSION_ID", audioSessionId);
        service.sendBroadcast(intent);
    }

    @Override
    public int getHistoryLengthMs() {
        return getHistoryBufferSizeMs(service);
    }

    @Override
    public int getHistoryBackOffsetMs() {
        return radioPlaybackData.backMills;
    }

    /**
     * Stores the title and broadcasts it as new data with the current stream, which is null if no
     * stream was set yet.
     */
    public void onReceiveSongTitle(String title) {
        currentSongTitle = title;
        sendRadioInfo(currentStreamData, currentSongTitle, true);
    }

    /**
     * True while a player object exists, which includes the STARTING phase before audio begins,
     * not only the PLAY status.
     */
    public boolean isPlaying() {
        return multiPlayer != null;
    }

    public String getRadioTitle() {
        return currentStreamData != null ? currentStreamData.radioTitle : null;
    }

    public String getTrackTitle() {
        return currentSongTitle;
    }

    @Override
    public void release() {
    }

    @Override
    public void onSendBroadcast(Intent broadcast) {
    }



    @Override
    public void onCall() {
        callDetect();
    }

    @Override
    public void onOffHook() {
        callDetect();
    }

    // Stops playback for a phone call and remembers to resume it when the call ends
    private void callDetect() {
        // Returning early when nothing plays leaves pausedForDial false, so a call during silence
        // does not start playback when it ends.
        if(!isPlaying()){
            return;
        }
        pausedForDial = true;
        stopPlayer();
    }

    @Override
    public void onIdle() {
        if(pausedForDial && currentStreamData!=null){
            startPlayer(currentStreamData.link);
        }
    }

    /**
     * Serializable so it can ride in an intent extra; historyBufferSizeMs starts at the 10000 ms
     * default until read from preferences.
     */
    public static class RadioPlaybackData implements Serializable {
        public int backMills;
        public int audioBufferSizeMs;
        public int decodeBufferSizeMs;
        public int historyBufferSizeMs = DEFAULT_HISTORY_BUFFER_SIZE;
    }

    /**
     * STARTING is set by playStream, PLAY by playerStarted, STOPPING by stopPlayer, PAUSE by
     * playerException, and STOP by playerStopped or a failed startPlayer.
     */
    public enum RadioPlaybackStatus {
        PLAYBACK_STATUS_STOP,
        PLAYBACK_STATUS_PAUSE,
        PLAYBACK_STATUS_PLAY,
        PLAYBACK_STATUS_STARTING,
        PLAYBACK_STATUS_STOPPING,
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    public interface RadioHandlerListener {
        RecorderCallback getRadioRecorder();

        void onSongInfo(RadioStreamData radioStreamData, String title);

        void onStart();

        void onStop();
    }
}
