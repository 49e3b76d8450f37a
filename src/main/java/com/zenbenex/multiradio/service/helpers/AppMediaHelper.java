/*
 * Wraps a MediaHelper bound to MultiRadioService and adds a media-list channel to it. Requests for
 * the list and for rescans are sent as intents started on the service, and the list arrives as a
 * broadcast with the package-prefixed EVENT_MEDIA_LIST action, which EventReceiver hands to the
 * listener as onMediaList. Errors, positions, playback data and status reach the same listener
 * through ForwardingMediaListener, which also shows a toast for an empty playlist. Playback method
 * and shuffle persist in the "player_tools" preferences, and loadPlaybackMethod pushes them to the
 * player. The constructor registers a receiver, so unregister must be called to release it along
 * with the MediaHelper.
 */
package com.zenbenex.multiradio.service.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.zenbenex.multiradio.messages.Toasts;
import com.zenbenex.multiradio.service.MediaListHandler;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;
import com.zenbenex.radiostreaming.helper.MediaHelper;
import com.zenbenex.radiostreaming.service.MultiService;

import java.util.List;

public class AppMediaHelper {

    private MediaHelper mediaHelper;
    private Context context;
    private EventReceiver eventReceiver;

    private AppMediaEventListener listener;

    public AppMediaHelper(Context context, AppMediaEventListener listener) {
        this.context = context;
        this.listener = listener;

        // The wrapper shows the empty-playlist toast before the caller's listener sees the error.
        this.mediaHelper = new MediaHelper(context, MultiRadioService.class, new ForwardingMediaListener(listener));

        // The action carries the same package-name prefix that the request actions below use; this
        // registration stays active until unregister.
        eventReceiver = new EventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".EVENT_MEDIA_LIST");
        context.registerReceiver(eventReceiver, filter);
    }

    /**
     * Static so code without an instance, given only a context, can stop playback on
     * MultiRadioService.
     */
    public static void stopMediaPlayback(Context context) {
        MediaHelper.stopMediaPlayback(context, MultiRadioService.class);
    }

    /**
     * Builds an explicit intent for MultiRadioService with the package-prefixed rescan action and
     * delivers it through startService; nothing is returned here.
     */
    public static void sendRescanMedia(Context context) {
        Intent intent = new Intent(context, MultiRadioService.class);
        intent.setAction(context.getPackageName() + ".ACTION_RESCAN_MEDIA_LIST");
        context.startService(intent);
    }

    /**
     * Uses the context passed in rather than the stored field; both the load and save methods go
     * through it so they share the same file and keys.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("player_tools", Context.MODE_PRIVATE);
    }

    public void loadPlaybackMethod(Context context) {
        SharedPreferences preferences = getPreferences(context);

        // Defaults to PLAY_LIST and no shuffle when nothing was saved; a stored name that is not a
        // constant of the enum makes valueOf throw IllegalArgumentException.
        String playbackMethodString = preferences.getString("playback_method", TrackPlayerHandler.MediaPlaybackMethod.MEDIA_PLAYBACK_METHOD_PLAY_LIST.toString());
        boolean playlistShuffle = preferences.getBoolean("shuffle", false);
        TrackPlayerHandler.MediaPlaybackMethod playbackMethod = TrackPlayerHandler.MediaPlaybackMethod.valueOf(playbackMethodString);

        // The method is sent before the shuffle flag, each as a separate MediaHelper call.
        sendMediaPlaybackMethod(playbackMethod);
        sendMediaPlaylistShuffle(playlistShuffle);
    }

    public void requestMediaDuration() {
        mediaHelper.requestMediaDuration();
    }

    /**
     * Goes straight to the service as an intent instead of through MediaHelper; the list comes
     * back through EventReceiver.
     */
    public void requestMediaList() {
        Intent intent = new Intent(context, MultiRadioService.class);
        intent.setAction(context.getPackageName() + ".ACTION_REQUEST_MEDIA_LIST");
        context.startService(intent);
    }

    public void requestMediaPlaybackData() {
        mediaHelper.requestMediaPlaybackData();
    }

    public void requestMediaPlaybackStatus() {
        mediaHelper.requestMediaPlaybackStatus();
    }

    /**
     * commit writes synchronously and its success result is ignored; loadPlaybackMethod reads the
     * same two keys back.
     */
    public void savePlaybackMethod(Context context, TrackPlayerHandler.MediaPlaybackMethod playbackMethod, boolean shuffle) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("playback_method", playbackMethod.toString());
        editor.putBoolean("shuffle", shuffle);
        editor.commit();
    }

    public void sendMediaPlaybackCommand(TrackPlayerHandler.MediaPlaybackCommand playbackCommand) {
        mediaHelper.sendMediaPlaybackCommand(playbackCommand);
    }

    public void sendMediaPlaybackMethod(TrackPlayerHandler.MediaPlaybackMethod playbackMethod) {
        mediaHelper.sendMediaPlaybackMethod(playbackMethod);
    }

    public void sendMediaPlaylist(List<MediaData> playlist, String playlistName) {
        mediaHelper.sendMediaPlaylist(playlist, playlistName);
    }

    public void sendMediaPlaylist(List<MediaData> playlist, String playlistName, int startIndex) {
        mediaHelper.sendMediaPlaylist(playlist, playlistName, startIndex);
    }

    public void sendMediaPlaylistShuffle(boolean mediaPlaylistShuffle) {
        mediaHelper.sendMediaPlaylistShuffle(mediaPlaylistShuffle);
    }

    public void sendPlaybackPosition(int position) {
        mediaHelper.sendPlaybackPosition(position);
    }

    public void startMediaPlayback(int startIndex) {
        mediaHelper.startMediaPlayback(startIndex);
    }

    public void stopMediaPlayback() {
        mediaHelper.stopMediaPlayback();
    }

    public void sendRescanMedia() {
        AppMediaHelper.sendRescanMedia(context);
    }

    /**
     * Call once: a second call makes unregisterReceiver throw IllegalArgumentException because the
     * receiver is no longer registered.
     */
    public void unregister() {
        mediaHelper.unregister();
        context.unregisterReceiver(eventReceiver);
    }

    /**
     * Sits between MediaHelper and the caller's listener; every callback tolerates a null listener
     * by dropping the event.
     */
    private class ForwardingMediaListener implements MediaHelper.MediaEventListener {

        private MediaHelper.MediaEventListener listener;

        public ForwardingMediaListener(MediaHelper.MediaEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMediaError(Exception e) {
            // The toast is shown even when no listener is set.
            if (e instanceof TrackPlayerHandler.EmptyPlaylistException) {
                Toasts.showEmptyPlaylist(context);
            }
            if (null != listener) {
                listener.onMediaError(e);
            }
        }

        @Override
        public void onMediaPosition(int duration, int position) {
            if (null != listener) {
                listener.onMediaPosition(duration, position);
            }
        }

        @Override
        public void onPlaybackData(TrackPlayerHandler.MediaPlaybackData mediaPlaybackData) {
            if (null != listener) {
                listener.onPlaybackData(mediaPlaybackData);
            }
        }

        @Override
        public void onPlaybackStatus(TrackPlayerHandler.MediaPlaybackStatus playbackStatus) {
            if (null != listener) {
                listener.onPlaybackStatus(playbackStatus);
            }
        }
    }

    public class EventReceiver extends BroadcastReceiver {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The case labels are package-relative, so the action is compared only after
            // filterActionByPackage.
            String action = MultiService.filterActionByPackage(intent.getAction(), context);

            // Checks the outer AppMediaEventListener, so with no listener the broadcast is
            // ignored.
            if (null == listener) return;
            switch (action) {
                case ".EVENT_MEDIA_LIST":
                    // Unchecked cast: the extra must be a serialized List of MediaData, or a
                    // missing extra arrives as null.
                    List<MediaData> mediaList = (List<MediaData>) intent.getSerializableExtra(MediaListHandler.FIELD_MEDIA_LIST);
                    listener.onMediaList(mediaList);
                    break;
            }
        }
    }

    /**
     * Adds the media-list callback to the MediaHelper events, so one listener receives both.
     */
    public interface AppMediaEventListener extends MediaHelper.MediaEventListener {

        public void onMediaList(List<MediaData> mediaList);
    }

}
