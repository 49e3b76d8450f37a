package com.zenbenex.radiostreaming.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;
import com.zenbenex.radiostreaming.service.MultiService;

import java.io.Serializable;
import java.util.List;

/**
 * A helper to communicate with {@link MultiService} service
 * to activate or change playback media methods and values,
 * and provides way to fetch actual playback data such as playback
 * status, setting playlists, start/stop tracks etc
 */

public class MediaHelper {

    /**
     * The context is kept for the helper's whole lifetime and is used both to register and to
     * unregister the receiver.
     */
    private Context context;
    private Class<?> serviceClass;

    private MediaEventListener mediaEventListener;

    public MediaHelper(Context context, Class<?> serviceClass,
                       MediaEventListener mediaEventListener) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.mediaEventListener = mediaEventListener;

        // Registration happens in the constructor, so every MediaHelper must be paired with
        // exactly one unregister() on the same context.
        this.receiver = new EventReceiver();

        filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".EVENT_MEDIA_PLAYBACK_DATA");
        filter.addAction(context.getPackageName() + ".EVENT_MEDIA_PLAYBACK_STATUS");
        filter.addAction(context.getPackageName() + ".EVENT_MEDIA_DURATION");
        filter.addAction(context.getPackageName() + ".EVENT_MEDIA_ERROR");

        // RECEIVER_NOT_EXPORTED limits the receiver to this app's broadcasts and does not exist
        // before API 33. Older versions use the unflagged overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregister internal registered inside {@link MediaHelper} receiver to
     * send/handle media notifications of {@link MultiService}
     *
     * Application MUST invoke this method if {@link MediaHelper} is not need already
     */

    public void unregister() {
        // Calling this twice, or from a context other than the one used in the constructor, makes
        // Android throw IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    /**
     * Helper method for sending to service request for immediate
     * fetching of the media duration event
     */

    public void requestMediaDuration() {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_REQUEST_MEDIA_DURATION");
        context.startService(intent);
    }

    /**
     * Helper method for sending to service request for immediate
     * fetching of the media playback status event
     */

    public void requestMediaPlaybackStatus() {
        // Nothing is returned here; any reply reaches the listener later through the receiver.
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_REQUEST_MEDIA_PLAYBACK_STATUS");
        context.startService(intent);
    }

    /**
     * Helper method for sending to service request for immediate
     * fetching of the media playback data event
     */

    public void requestMediaPlaybackData() {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_REQUEST_MEDIA_PLAYBACK_DATA");
        context.startService(intent);
    }

    /**
     * Adds tracks in provided playlist to {@link MultiService} service handler
     *
     * @param playlistInfo list of tracks as {@link MediaData} items
     */

    public void sendMediaPlaylist(List<MediaData> playlistInfo, String playlistName) {
        Intent intent = new Intent(context, serviceClass);
        // The cast selects the Serializable overload of putExtra. The list passed in must really
        // be Serializable, as ArrayList is, or this line throws ClassCastException.
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST", (Serializable) playlistInfo);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST_NAME", playlistName);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_SET_PLAYLIST");
        context.startService(intent);
    }

    /**
     * Static version of sendMediaPlaylist, cause sometime you can not to have
     * class object to invoke method
     *
     * Adds tracks in provided playlist to {@link MultiService} service handler
     *
     * @param playlistInfo list of tracks as {@link MediaData} items
     */

    public static void sendMediaPlaylist(Context context, Class<?> serviceClass, List<MediaData> playlistInfo, String playlistName) {
        // This builds the same intent as the two-argument instance version, so keep both in step
        // when keys or the action change.
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST", (Serializable) playlistInfo);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST_NAME", playlistName);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_SET_PLAYLIST");
        context.startService(intent);
    }

    /**
     * Adds tracks in provided playlist to {@link MultiService} service handler
     * together with the trackId of the track to use
     *
     * @param playlistInfo list of tracks as {@link MediaData} items
     * @param trackId number which represents position of track in the playlist
     */

    public void sendMediaPlaylist(List<MediaData> playlistInfo, String playlistName, int trackId) {
        // This matches the two-argument version plus the track id. Without this overload the
        // service receives no track id extra at all.
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST", (Serializable) playlistInfo);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST_NAME", playlistName);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_TRACK_ID", trackId);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_SET_PLAYLIST");
        context.startService(intent);
    }

    /**
     * Determine shuffle mode of playlist which service internally has
     *
     * @param shuffled determine if added list is shuffled
     */

    public void sendMediaPlaylistShuffle(boolean shuffled) {
        // This only sends the shuffle flag; the playlist itself is set by sendMediaPlaylist.
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST_SHUFFLED", shuffled);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_SET_PLAYLIST_SHUFFLED");
        context.startService(intent);
    }

    /**
     * Sets {@link TrackPlayerHandler.MediaPlaybackMethod} playbackMethod to {@link MultiService} service
     *
     * @param playbackMethod playback method which must be used by the service
     */

    public void sendMediaPlaybackMethod(TrackPlayerHandler.MediaPlaybackMethod playbackMethod) {
        Intent intent = new Intent(context, serviceClass);
        // An enum is Serializable, so this extra is stored through the Serializable overload.
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_METHOD", playbackMethod);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_SET_PLAYBACK_METHOD");
        context.startService(intent);
    }

    /**
     * Sends {@link TrackPlayerHandler.MediaPlaybackCommand} playbackCommand to {@link MultiService} service
     *
     * @param playbackCommand playback command which must be executed by the service
     */

    public void sendMediaPlaybackCommand(TrackPlayerHandler.MediaPlaybackCommand playbackCommand) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_COMMAND", playbackCommand);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_SET_PLAYBACK_COMMAND");
        context.startService(intent);
    }

    /**
     * Start to playback a track of current playlist by provided trackId
     *
     * @param trackId number of the track in current playlist to start playback of
     */

    public void startMediaPlayback(int trackId) {
        Intent intent = new Intent(context, serviceClass);
        // This shares ACTION_MEDIA_PLAY with the static overload that takes no id. Only the
        // presence of the track id extra tells the two requests apart.
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_TRACK_ID", trackId);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_PLAY");
        context.startService(intent);
    }

    /**
     * Stops current track playback in {@link MultiService} service
     */

    public void stopMediaPlayback() {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_STOP");
        context.startService(intent);
    }

    /**
     * Static version of stopMediaPlayback, cause sometime you can not to have
     * class object to invoke method
     *
     * Stops current track playback in {@link MultiService} service
     */

    public static void stopMediaPlayback(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_STOP");
        context.startService(intent);
    }

    /**
     * Pauses current track playback in {@link MultiService} service
     */

    public static void pauseMediaPlayback(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_PAUSE");
        context.startService(intent);
    }

    /**
     * Sends play request to {@link MultiService} service without a trackId
     */

    public static void startMediaPlayback(Context context, Class<?> serviceClass) {
        // This sends play without a track id extra, which startMediaPlayback(int) always includes.
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_PLAY");
        context.startService(intent);
    }

    /**
     * Starts playback of the track with provided trackId
     */

    public static void startMediaPlayback(Context context, Class<?> serviceClass, int trackId) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_PLAY");
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_TRACK_ID", trackId);
        context.startService(intent);
    }

    /**
     * Sends position of playback to current track which
     * is playback in {@link MultiService} service
     */

    public void sendPlaybackPosition(int position) {
        Intent intent = new Intent(context, serviceClass);
        // The duration event reads its position under this same key.
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_POSITION", position);
        intent.setAction(context.getPackageName() + ".ACTION_MEDIA_SET_PLAYBACK_POSITION");
        context.startService(intent);
    }

    /*
     * Internal broadcast receiver to determine notification and info events of media service
     */

    private EventReceiver receiver;
    private IntentFilter filter;

    /**
     * Because this is an inner class, while registered it keeps this MediaHelper and its listener
     * reachable. The cases are the action suffixes registered in the constructor, so a new event
     * needs both.
     */
    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (MultiService.filterActionByPackage(intent.getAction(), context)) {
                case ".EVENT_MEDIA_PLAYBACK_STATUS":
                    // A status event without the status extra is dropped without calling the
                    // listener. The other events forward null for a missing extra instead.
                    if (intent.hasExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_STATUS")) {
                        TrackPlayerHandler.MediaPlaybackStatus status = (TrackPlayerHandler.MediaPlaybackStatus) intent.getSerializableExtra(
                                "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_STATUS"
                        );

                        // Without a listener, events are still received and then discarded.
                        if (MediaHelper.this.mediaEventListener != null) {
                            MediaHelper.this.mediaEventListener.onPlaybackStatus(status);
                        }
                    }

                break;

                case ".EVENT_MEDIA_PLAYBACK_DATA":
                    // This is null when the extra is absent.
                    TrackPlayerHandler.MediaPlaybackData data = (TrackPlayerHandler.MediaPlaybackData) intent.getSerializableExtra(
                            "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_DATA"
                    );

                    if (MediaHelper.this.mediaEventListener != null) {
                        MediaHelper.this.mediaEventListener.onPlaybackData(data);
                    }
                break;

                case ".EVENT_MEDIA_DURATION":
                    // Missing duration and position extras both read as 0, so the listener cannot
                    // tell a missing value from a real zero.
                    int trackDuration = intent.getIntExtra(
                            "com.zenbenex.radiostreaming.FIELD_MEDIA_TRACK_DURATION",
                            0
                    );

                    int trackPosition = intent.getIntExtra(
                            "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_POSITION",
                            0
                    );

                    if (MediaHelper.this.mediaEventListener != null) {
                        MediaHelper.this.mediaEventListener.onMediaPosition(
                                trackDuration,
                                trackPosition
                        );
                    }
                break;

                case ".EVENT_MEDIA_ERROR":
                    // The extra must be an Exception or absent; any other Serializable under this
                    // key makes the cast throw ClassCastException. The value is null when the
                    // extra is absent.
                    Exception exception = (Exception) intent.getSerializableExtra(
                            "com.zenbenex.radiostreaming.FIELD_MEDIA_ERROR"
                    );

                    if (MediaHelper.this.mediaEventListener != null) {
                        MediaHelper.this.mediaEventListener.onMediaError(
                                exception
                        );
                    }
                break;
            }
        }
    }

    /**
     * Application MUST use this interface to create callbacks for
     * notification of state of media events inside the service
     */

    public interface MediaEventListener {
        /**
         * Event occurred when playback status was received from {@link MultiService}
         *
         * @param playbackStatus current status of playback in {@link MultiService}
         */

        void onPlaybackStatus(TrackPlayerHandler.MediaPlaybackStatus playbackStatus);


        /**
         * Event occurred when playback data was received from {@link MultiService}
         *
         * @param playbackData current playback data in {@link MultiService}
         */

        void onPlaybackData(TrackPlayerHandler.MediaPlaybackData playbackData);

        /**
         * Event occurred when an error occurred in {@link MultiService}
         *
         * @param error exception which occurred in {@link MultiService}
         */

        void onMediaError(Exception error);

        /**
         * Event occurred when duration and position of track were received from {@link MultiService}
         *
         * @param playbackDuration looks on duration of current playback track in {@link MultiService}
         * @param playbackPosition looks on current position of playback track in {@link MultiService}
         */

        void onMediaPosition(int playbackDuration, int playbackPosition);
    }
}
