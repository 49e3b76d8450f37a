/*
 * Selects, plays and reconnects radio channels on behalf of an Android Service. Actions and player
 * events arrive through handleMessage, either called directly or forwarded by the EventReceiver
 * registered in the constructor. Channel actions build a ChannelInfo, broadcast it as
 * EVENT_CHANNEL_INFO, and pass play or stop requests straight to the service's onStartCommand. The
 * preferred bitrate is stored in SharedPreferences and picks the stream whose bitrate is nearest
 * to it; a ConnectException marks the channel for replay once the network comes back. release must
 * be called to unregister the receiver and stop the reconnection timer.
 */
package com.zenbenex.radio.service.handlers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Pair;

import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.RadioStreamData;
import com.zenbenex.radiostreaming.handlers.ServiceHandler;
import com.zenbenex.radiostreaming.service.MultiService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class ChannelHandler implements ServiceHandler {
    private static final String CHANNELS_PREFERENCES = "channels_preferences";

    /**
     * Action and event names are package-relative suffixes: incoming actions are matched after
     * MultiService.filterActionByPackage, while outgoing ones are built as
     * service.getPackageName() plus the suffix.
     */
    public static final String ACTION_RADIO_PLAY_CHANNEL = ".ACTION_RADIO_PLAY_CHANNEL";
    public static final String ACTION_RADIO_SET_CHANNEL = ".ACTION_RADIO_SET_CHANNEL";
    public static final String ACTION_RADIO_CHANGE_QUALITY = ".ACTION_RADIO_CHANGE_QUALITY";
    public static final String ACTION_RADIO_CHANGE_STREAM = ".ACTION_RADIO_CHANGE_STREAM";
    public static final String ACTION_REQUEST_CHANNEL_INFO = ".ACTION_REQUEST_CHANNEL_INFO";

    public static final String EVENT_CHANNEL_INFO = ".EVENT_CHANNEL_INFO";

    public static final String FIELD_RADIO_DB_CHANNEL_DATA = "com.zenbenex.radiostreaming.FIELD_RADIO_DB_CHANNEL_DATA";
    public static final String FIELD_RADIO_CHANNEL_DATA = "com.zenbenex.radiostreaming.FIELD_RADIO_CHANNEL_DATA";
    public static final String FIELD_RADIO_CHANNEL_ID = "com.zenbenex.radiostreaming.FIELD_RADIO_CHANNEL_ID";
    public static final String FIELD_RADIO_STREAM_ID = "com.zenbenex.radiostreaming.FIELD_RADIO_STREAM_ID";
    public static final String FIELD_RADIO_QUALITY_KBPS = "com.zenbenex.radiostreaming.FIELD_RADIO_QUALITY_KBPS";
    public static final String FIELD_CHANNEL_INFO = ".FIELD_CHANNEL_INFO";

    /**
     * Delays are in milliseconds: backoff starts at 1 s and stops once the next delay would reach
     * 10 minutes.
     */
    private static final int START_RECONNECTION_DELAY = 1000;
    private static final int MAX_RECONNECTION_DELAY = 10 * 60 * 1000;
    private static final String PREF_QUALITY = "pref_quality";
    private static final String RECONNECTION_ENABLED = "reconnection_enabled";

    /**
     * Serializable so sendChannelInfo can put it into an intent extra; streamId is an index into
     * channelData.streams.
     */
    public static class ChannelInfo implements Serializable {
        public DataModel.StationInfoData channelData;
        public int channelId;
        public int streamId;
        public boolean useMeta = true;
        public int preferedQualityKBPS;
    }

    private Service service;
    /**
     * Current selection, null until a set or play intent carries valid channel data.
     */
    private ChannelInfo channelInfo;
    private ChannelHandlerView channelHandlerView;
    private ChannelHandlerStreamFilter channelHandlerStreamFilter;

    /**
     * 256 is only the fallback; the constructor replaces it with the stored value.
     */
    private int preferedQualityKBPS = 256;
    private EventReceiver receiver;

    private TimerTask reconnectionTask;
    private long reconnectionDelay = START_RECONNECTION_DELAY;
    /**
     * The TimerTasks scheduled here run on the Timer's own background thread, not on the thread
     * that calls handleMessage.
     */
    private Timer reconnectionTimer = new Timer();
    /**
     * Updated only by onSendBroadcast and read by onChangeStreamIntent to decide whether a stream
     * change must restart playback.
     */
    private RadioPlayerHandler.RadioPlaybackStatus currentStatus = RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP;
    /**
     * Set only by a ConnectException playback error and cleared by restartPlayer;
     * onConnectivityIntent reads it.
     */
    private boolean needToReconnect;

    public interface ChannelHandlerView {
        void showStreamConnectionMessage(final Context context);

        void showStreamReConnectionMessage(final Context context);

        void showStreamErrorMessage(final Context context, final Exception exception);

        void showOutOfMemoryErrorMessage(final Context context, final OutOfMemoryError error);
    }

    /**
     * The returned index becomes ChannelInfo.streamId and is later used unchecked as an index into
     * streams by playChannel, so it must be in range.
     */
    public interface ChannelHandlerStreamFilter {
        int onStream(final DataModel.StreamData[] streams, final int streamId);
    }

    /**
     * Routes broadcasts into the same dispatch that direct callers use, so each action is handled
     * one way however it arrives.
     */
    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            handleMessage(intent);
        }
    }

    public ChannelHandler(final Service service, final ChannelHandlerView channelHandlerView, final ChannelHandlerStreamFilter channelHandlerStreamFilter) {

        this.service = service;
        this.channelHandlerView = channelHandlerView;
        this.channelHandlerStreamFilter = channelHandlerStreamFilter;
        preferedQualityKBPS = 256;

        // Listens for the player's events under this package's prefix and for system connectivity
        // changes; release must undo this registration.
        receiver = new EventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(service.getPackageName() + RadioPlayerHandler.EVENT_RADIO_PLAYBACK_ERROR);
        filter.addAction(service.getPackageName() + RadioPlayerHandler.EVENT_RADIO_INFO);
        filter.addAction(service.getPackageName() + RadioPlayerHandler.EVENT_PLAYBACK_STATUS);
        filter.addAction(service.getPackageName() + RadioPlayerHandler.EVENT_RADIO_PLAYBACK_ERROR);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        service.registerReceiver(receiver, filter);
        preferedQualityKBPS = loadPrefQuality();
    }

    @Override
    public void handleMessage(final Intent intent) {
        // Actions not listed are ignored.
        switch (MultiService.filterActionByPackage(intent.getAction(), service)) {
            case ACTION_RADIO_PLAY_CHANNEL:
                onPlayChannelIntent(intent);
                break;
            case ACTION_RADIO_SET_CHANNEL:
                onSetChannelIntent(intent);
                break;
            case ACTION_RADIO_CHANGE_QUALITY:
                onChangeQualityIntent(intent);
                break;
            case ACTION_RADIO_CHANGE_STREAM:
                onChangeStreamIntent(intent);
                break;
            case ACTION_REQUEST_CHANNEL_INFO:
                onRequestChannelInfoIntent();
                break;
            case RadioPlayerHandler.EVENT_RADIO_INFO:
                onRadioInfoIntent(intent);
                break;
            case RadioPlayerHandler.EVENT_PLAYBACK_STATUS:
                onPlaybackStatusIntent(intent);
                break;
            case RadioPlayerHandler.EVENT_RADIO_PLAYBACK_ERROR:
                onPlaybackErrorIntent(intent);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                onConnectivityIntent(intent);
                break;
        }
    }

    /**
     * Playback is replayed only when a ConnectException left needToReconnect set and the
     * reconnection preference is on, so an ordinary network change never starts playback.
     */
    private void onConnectivityIntent(final Intent intent) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null
                && activeNetwork.getState() == NetworkInfo.State.CONNECTED;

        if (isConnected) {
            Log.i("app", "Network " + activeNetwork.getTypeName() + " connected");
            if (needToReconnect && isReconnectionEnabled()) {
                restartPlayer();
            }
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            Log.i("app", "There's no network connectivity");
        }
    }

    private void onRequestChannelInfoIntent() {
        if (channelInfo != null) {
            sendChannelInfo(channelInfo);
        }
    }

    /**
     * The deserialized Throwable is rethrown so the catch clauses can sort it by type.
     * FileNotFoundException, ConnectException and MalformedURLException are subclasses of
     * IOException, so they must come before the IOException clause or they would never be reached.
     * Only ConnectException schedules a replay, and FileNotFoundException is logged without
     * showing the user anything.
     */
    private void onPlaybackErrorIntent(final Intent intent) {
        final Throwable error = (Throwable) intent.getSerializableExtra(RadioPlayerHandler.FIELD_RADIO_ERROR_DATA);
        Log.e("onPlaybackErrorIntent", error + " " + error.getMessage());
        try {
            throw error;
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (ConnectException connectException) {
            connectException.printStackTrace();

            needToReconnect = true;
            channelHandlerView.showStreamErrorMessage(service, connectException);
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
            channelHandlerView.showStreamErrorMessage(service, malformedURLException);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            channelHandlerView.showStreamErrorMessage(service, ioException);
        } catch (OutOfMemoryError outOfMemoryError) {
            channelHandlerView.showOutOfMemoryErrorMessage(service, outOfMemoryError);
            outOfMemoryError.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Each call schedules a replay and doubles the delay. Starting from 1000 ms, replays are
     * scheduled after 1, 2, 4, … 512 s; the delay then becomes 1024000, which is not below 600000.
     * That allows ten attempts before this method shows the connection message and stops the
     * stream. The same happens right away when reconnection is disabled.
     */
    private void attemptReconnect(final ChannelInfo channelInfo) {
        if (isReconnectionEnabled() && reconnectionDelay < MAX_RECONNECTION_DELAY) {
            reconnectionTask = new TimerTask() {
                @Override
                public void run() {
                    restartPlayer();
                }
            };
            reconnectionTimer.schedule(reconnectionTask, reconnectionDelay);
            reconnectionDelay *= 2;
            channelHandlerView.showStreamReConnectionMessage(service);
            Log.e(getClass().getName(), "reconnection scheduled");
        } else {
            channelHandlerView.showStreamConnectionMessage(service);
            stopStream();
        }
    }

    private boolean isReconnectionEnabled() {
        return isReconnectionEnabled(service);
    }

    /**
     * The reconnection flag lives in this file and is reachable statically with just a Context,
     * while the preferred quality is kept in the separate file returned by getPrefs.
     */
    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences(CHANNELS_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * True when the value has never been saved.
     */
    public static boolean isReconnectionEnabled(final Context context){
        return getPreferences(context).getBoolean(RECONNECTION_ENABLED, true);
    }

    public static void saveReconnectionEnabled(final Context context, final boolean value){
        getPreferences(context).edit().putBoolean(RECONNECTION_ENABLED, value).apply();
    }

    /**
     * The flag is cleared first so a later connectivity event replays again only after another
     * ConnectException; without a current channel nothing is played.
     */
    private void restartPlayer() {
        needToReconnect = false;
        Log.e(getClass().getName(), "reconnection");
        if (channelInfo != null) {
            playChannel(channelInfo);
        }
    }

    /**
     * Called once playback reaches PLAY, so the next failure restarts the backoff at 1 s;
     * cancelling the task leaves the Timer itself usable.
     */
    private void resetReconnectionTimer() {
        reconnectionDelay = START_RECONNECTION_DELAY;
        if (reconnectionTask != null) {
            reconnectionTask.cancel();
        }
    }

    /**
     * Only PLAY matters here; currentStatus is tracked separately through onSendBroadcast.
     */
    private void onPlaybackStatusIntent(final Intent intent) {
        RadioPlayerHandler.RadioPlaybackStatus radioPlaybackStatus = (RadioPlayerHandler.RadioPlaybackStatus) intent.getSerializableExtra(RadioPlayerHandler.FIELD_PLAYBACK_STATUS);
        if (radioPlaybackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY) {
            resetReconnectionTimer();
        }
    }

    private void onRadioInfoIntent(final Intent intent) {
        final String trackTitle = intent.getStringExtra(RadioPlayerHandler.FIELD_RADIO_TRACK_TITLE);
        final RadioStreamData streamData = (RadioStreamData) intent.getSerializableExtra(RadioPlayerHandler.FIELD_RADIO_STREAM_DATA);
    }

    /**
     * A missing stream extra means index 0. An out-of-range index is rejected without any change.
     */
    private void onChangeStreamIntent(final Intent intent) {
        int streamId = intent.getIntExtra(FIELD_RADIO_STREAM_ID, 0);
        if (channelInfo != null) {
            final DataModel.StreamData[] streams = channelInfo.channelData.streams;
            if (streams == null || streamId < 0 || streamId >= streams.length) {
                Log.e(getClass().getName(), "stream not found: " + streamId);
                return;
            }
            channelInfo.streamId = streamId;
            int bitrate = channelInfo.channelData.streams[streamId].bitrate;
            // A positive bitrate becomes the new preferred quality and is persisted, so later
            // channels choose streams near it.
            if (bitrate > 0) {
                preferedQualityKBPS = bitrate;
                savePrefQuality(preferedQualityKBPS);
            }
            sendChannelInfo(channelInfo);
            // Playback restarts only while playing or starting; otherwise the new stream is just
            // announced and will be used by the next playChannel.
            if (currentStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY
                    || currentStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STARTING) {
                playChannel(channelInfo);
            }
        }
    }

    /**
     * The new quality is kept in memory but not saved, and playback is not restarted. Stream
     * arrays here always come from createChannelInfo, which rejects null or empty ones, so
     * evaluateStreamId gets a non-empty array.
     */
    private void onChangeQualityIntent(final Intent intent) {
        preferedQualityKBPS = intent.getIntExtra(FIELD_RADIO_QUALITY_KBPS, preferedQualityKBPS);
        if (channelInfo != null) {
            int streamId = evaluateStreamId(channelInfo.channelData.streams, preferedQualityKBPS);
            // Broadcast only when the chosen stream actually changes.
            if (streamId != channelInfo.streamId) {
                channelInfo.streamId = streamId;
                sendChannelInfo(channelInfo);
            }
        }
    }

    // Picks the stream whose bitrate is closest to the requested quality
    private int evaluateStreamId(final DataModel.StreamData[] streams, final int qualityKBPS) {
        // 0 is returned for an empty array even though it is not a valid index there.
        if (streams.length == 0) {
            return 0;
        }

        // The comparator looks only at the bitrate distance, so pairs with equal distance count as
        // duplicates and the TreeSet keeps the first one added, which means the lowest index wins
        // ties. Example: bitrates 64, 128 and 320 with quality 256 give distances 192, 128 and 64,
        // so index 2 is chosen; bitrates 128 and 384 both give 128, so index 0 is kept.
        final SortedSet<Pair<Integer, Integer>> sortedSet =
                new TreeSet<>(new Comparator<Pair<Integer, Integer>>() {
                    @Override
                    public int compare(final Pair<Integer, Integer> p1, final Pair<Integer, Integer> p2) {
                        if (p1.first.equals(p2.first)) {
                            return 0;
                        } else {
                            return p1.first > p2.first ? 1 : -1;
                        }
                    }
                });

        int absoluteQuality;
        int id;
        for (id = 0; id < streams.length; id++) {
            absoluteQuality = Math.abs(streams[id].bitrate - qualityKBPS);
            sortedSet.add(new Pair<>(absoluteQuality, id));
        }

        return sortedSet.first().second;
    }

    /**
     * Returns null when the channel data is missing or has no streams, so callers never store a
     * channel that cannot be played.
     */
    private ChannelInfo createChannelInfo(final Intent intent) {
        final DataModel.StationInfoData channelData = (DataModel.StationInfoData) intent.getSerializableExtra(FIELD_RADIO_CHANNEL_DATA);
        if (channelData == null) {
            return null;
        }

        int channelId = intent.getIntExtra(FIELD_RADIO_CHANNEL_ID, -1);
        final DataModel.StreamData[] streams = channelData.streams;

        if (streams == null || streams.length == 0) {
            Log.e(getClass().getName(), "streams not found");
            return null;
        }

        // -1, whether sent explicitly or absent, means choose by preferred quality. Any other
        // value is clamped into range: 5 with three streams becomes 2, and -4 becomes 0.
        int streamId = intent.getIntExtra(FIELD_RADIO_STREAM_ID, -1);
        if (streamId == -1) {
            streamId = evaluateStreamId(streams, preferedQualityKBPS);
        } else {
            if (streamId >= streams.length) {
                streamId = streams.length - 1;
            }
            if (streamId < 0) {
                streamId = 0;
            }
        }

        if (channelHandlerStreamFilter != null) {
            streamId = channelHandlerStreamFilter.onStream(streams, streamId);
        }

        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.channelData = channelData;
        channelInfo.channelId = channelId;
        channelInfo.streamId = streamId;
        channelInfo.preferedQualityKBPS = preferedQualityKBPS;
        // The channel's has_meta flag replaces the field's default of true.
        channelInfo.useMeta = channelData.has_meta;
        return channelInfo;
    }

    private void onSetChannelIntent(final Intent intent) {
        // Unlike the play action, an invalid intent here clears the current channel.
        channelInfo = createChannelInfo(intent);
        if (channelInfo != null) {
            sendChannelInfo(channelInfo);
        }
    }

    private void onPlayChannelIntent(final Intent intent) {
        // An invalid intent keeps the previous channel, so a bare play action replays whatever was
        // last selected.
        final ChannelInfo channelInfo = createChannelInfo(intent);
        if (channelInfo != null) {
            this.channelInfo = channelInfo;
        }
        if (this.channelInfo != null) {
            sendChannelInfo(this.channelInfo);
            playChannel(this.channelInfo);
        }
    }

    /**
     * streamId must be a valid index; createChannelInfo and onChangeStreamIntent keep it so, apart
     * from whatever the stream filter returns.
     */
    private void playChannel(final ChannelInfo channelInfo) {
        final String streamURL = channelInfo.channelData.streams[channelInfo.streamId].link;
        final boolean useMeta = channelInfo.useMeta;
        playStream(new RadioStreamData(channelInfo.channelData.name, channelInfo.channelId, streamURL, useMeta));
    }

    private void playStream(final RadioStreamData streamData) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + RadioPlayerHandler.ACTION_RADIO_PLAY);
        intent.putExtra(RadioPlayerHandler.FIELD_RADIO_STREAM_DATA, streamData);
        intent.putExtra(RadioPlayerHandler.FIELD_RADIO_USE_METADATA, streamData.useMetadata);
        // The play request goes to the hosting service's onStartCommand directly rather than as a
        // broadcast.
        service.onStartCommand(intent, 0, 0);
    }

    private void sendChannelInfo(ChannelInfo channelInfo) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_CHANNEL_INFO);
        intent.putExtra(FIELD_CHANNEL_INFO, channelInfo);
        service.sendBroadcast(intent);
    }

    private void stopStream() {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + RadioPlayerHandler.ACTION_RADIO_STOP_PLAYBACK);
        service.onStartCommand(intent, 0, 0);
    }

    /**
     * After cancel the Timer cannot accept new tasks, so a later schedule call would throw
     * IllegalStateException; this handler must not be used after release.
     */
    @Override
    public void release() {
        service.unregisterReceiver(receiver);
        reconnectionTimer.cancel();
    }

    private int loadPrefQuality() {
        // 256 is returned when no quality has been saved yet.
        return getPrefs().getInt(PREF_QUALITY, 256);
    }

    private void savePrefQuality(final int prefQuality) {
        getPrefs().edit().putInt(PREF_QUALITY, prefQuality).apply();
    }

    private SharedPreferences getPrefs() {
        return service.getSharedPreferences("channel_ahndler", 0);
    }

    @Override
    public void onSendBroadcast(final Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        final String strippedAction = MultiService.filterActionByPackage(action, service);
        switch (strippedAction) {
            case RadioPlayerHandler.EVENT_PLAYBACK_STATUS:
                currentStatus = (RadioPlayerHandler.RadioPlaybackStatus) intent.getSerializableExtra(RadioPlayerHandler.FIELD_PLAYBACK_STATUS);
                break;
        }
    }
}
