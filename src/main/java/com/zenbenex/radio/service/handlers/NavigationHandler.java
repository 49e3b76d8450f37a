/*
 * Tracks whether the service is on a radio channel or a local media track, and broadcasts
 * navigation updates that carry an active flag, page title, track title, source, cover path and
 * recording flag. Broadcasts from other handlers arrive through onSendBroadcast and fill the
 * shared fields. The notification helpers then decide whether the update is active or inactive.
 * Control actions arriving through handleMessage go to the radio or media player, chosen by
 * isRadioPlaying, which is saved to shared preferences whenever playback starts. Media covers are
 * cached in memory and written to one JPEG file.
 */
package com.zenbenex.radio.service.handlers;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.zenbenex.radio.pageloading.baseimpl.PageInitData;
import com.zenbenex.radio.utils.BitmapHelper;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.RadioRecorderHandler;
import com.zenbenex.radiostreaming.handlers.RadioStreamData;
import com.zenbenex.radiostreaming.handlers.ServiceHandler;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;
import com.zenbenex.radiostreaming.helper.MediaHelper;
import com.zenbenex.radiostreaming.helper.RadioHelper;
import com.zenbenex.radiostreaming.service.MultiService;
import com.zenbenex.radiostreaming.utils.RecordsUtils;

public class NavigationHandler implements ServiceHandler {

    /**
     * Preference key for the last player kind that started playing; true means radio.
     */
    private static final String LAST_PLAYER = "last_player";
    private Service service;
    private String pageTitle;
    private String trackTitle;
    private String sourceTitle;
    private String cover;
    /**
     * Last recording state seen; onRecorderStatus acts only when the incoming value differs from
     * it.
     */
    private boolean isRecording;
    private String coverPath;
    /**
     * Decides which player the control actions target, not whether audio is playing; the
     * isRadioPlaying() method reads radioPlaybackStatus instead.
     */
    private boolean isRadioPlaying;
    /**
     * Both statuses start as STOP, so checkNotificationHide hides the notification until a real
     * status arrives.
     */
    private TrackPlayerHandler.MediaPlaybackStatus mediaPlaybackStatus = TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_STOP;
    private RadioPlayerHandler.RadioPlaybackStatus radioPlaybackStatus = RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP;
    /**
     * Title from the latest page init data; it is copied into pageTitle only when radio playback
     * starts.
     */
    private String channelPageTitle;
    /**
     * Starts at -1, so the first channel info with any other id counts as a channel change.
     */
    private int lastChannelId = -1;
    private ChannelHandler.ChannelInfo channelInfo;

    /**
     * Compared against the package-filtered action in handleMessage.
     */
    public static final String ACTION_SET_RADIO_PLAYER = "navigation." + "ACTION_SET_RADIO_PLAYER";
    public static final String ACTION_SET_MEDIA_PLAYER = "navigation." + "ACTION_SET_MEDIA_PLAYER";
    public static final String ACTION_PLAY = ".navigation." + "ACTION_PLAY";
    public static final String ACTION_STOP = "navigation." + "ACTION_STOP";
    public static final String ACTION_PLAY_NEXT = ".navigation." + "ACTION_PLAY_NEXT";
    public static final String ACTION_PLAY_PREV = "navigation." + "ACTION_PLAY_PREV";

    /**
     * Event and extras of the outgoing navigation update.
     */
    public static final String EVENT_NAVIGATION_UPDATE = "navigation." + "EVENT_NAVIGATION_UPDATE";
    public static final String FIELD_IS_ACTIVE = "com.multiradio.navigation." + "FIELD_IS_ACTIVE";
    public static final String FIELD_PAGE_TITLE = "com.multiradio.navigation." + "FIELD_PAGE_TITLE";
    public static final String FIELD_TITLE = "com.multiradio.navigation." + "FIELD_TITLE";
    public static final String FIELD_SOURCE = "com.multiradio.navigation." + "FIELD_SOURCE";
    public static final String FIELD_IMAGE = "com.multiradio.navigation." + "FIELD_IMAGE";
    public static final String FIELD_IS_RECORDING = "com.multiradio.navigation." + "FIELD_IS_RECORDING";

    /**
     * Restores the target player from preferences; radio is the default when nothing was saved.
     */
    public NavigationHandler(Service service, String coverPath) {
        this.service = service;
        this.coverPath = coverPath;
        isRadioPlaying = getLastPlayerType();
    }

    @Override
    public void handleMessage(Intent intent) {
        // The raw action is passed through MultiService.filterActionByPackage before it is matched
        // against the constants; unmatched actions do nothing.
        String action = MultiService.filterActionByPackage(intent.getAction(), service);
        switch (action) {
            // These two cases change the target only in memory; unlike setCurrentPlayerType they
            // do not save it.
            case ACTION_SET_RADIO_PLAYER:
                isRadioPlaying = true;
                break;

            case ACTION_SET_MEDIA_PLAYER:
                isRadioPlaying = false;
                break;

            case ACTION_PLAY:
                // Forward the command to the service's radio or media player
                if (isRadioPlaying) {
                    // The command is an intent with the package-prefixed player action, handed
                    // straight to the service's onStartCommand, so it runs in this same service
                    // during this call.
                    String radioPlayApi = service.getPackageName() + ChannelHandler.ACTION_RADIO_PLAY_CHANNEL;
                    Intent playRadioIntent = new Intent();
                    playRadioIntent.setAction(radioPlayApi);
                    service.onStartCommand(playRadioIntent, 0, 0);
                } else {
                    String playMediaApi = service.getPackageName() + TrackPlayerHandler.ACTION_MEDIA_PLAY;
                    Intent playMediaIntent = new Intent();
                    playMediaIntent.setAction(playMediaApi);
                    service.onStartCommand(playMediaIntent, 0, 0);
                }
                break;

            case ACTION_STOP:
                // Stop halts the radio but only pauses media playback.
                if (isRadioPlaying) {
                    RadioHelper.stopPlayback(service, service.getClass());
                } else {
                    MediaHelper.pauseMediaPlayback(service, service.getClass());
                }
                break;

            case ACTION_PLAY_NEXT:
                // With radio as the target the action becomes the package name plus
                // ChannelListHandler.ACTION_CHANNEL_NEXT; otherwise it is the package name plus
                // the media next action.
                String nextApiAction = service.getPackageName() + (isRadioPlaying ? ChannelListHandler.ACTION_CHANNEL_NEXT : TrackPlayerHandler.ACTION_MEDIA_PLAY_NEXT);
                Intent nextIntent = new Intent();
                nextIntent.setAction(nextApiAction);
                service.onStartCommand(nextIntent, 0, 0);
                break;

            case ACTION_PLAY_PREV:
                String prevApiAction = service.getPackageName() + (isRadioPlaying ? ChannelListHandler.ACTION_CHANNEL_PREVIOUS : TrackPlayerHandler.ACTION_MEDIA_PLAY_PREVIOUS);
                Intent prevIntent = new Intent();
                prevIntent.setAction(prevApiAction);
                service.onStartCommand(prevIntent, 0, 0);
                break;
        }
    }

    @Override
    public void release() {
        Log.e(getClass().getName(), "release");
    }

    @Override
    public void onSendBroadcast(Intent intent) {
        // Events from the player, recorder and channel handlers are routed by their filtered
        // action; other actions are ignored.
        switch (MultiService.filterActionByPackage(intent.getAction(), service)) {
            case RadioRecorderHandler.EVENT_RECORDER_STATUS:
                onRecorderStatusIntent(intent);
                break;
            case RadioPlayerHandler.EVENT_RADIO_INFO:
                onRadioInfoIntent(intent);
                break;
            case ChannelHandler.EVENT_CHANNEL_INFO:
                onChannelInfoIntent(intent);
                break;
            case RadioPlayerHandler.EVENT_PLAYBACK_STATUS:
                onRadioPlaybackStatusIntent(intent);
                break;
            case TrackPlayerHandler.EVENT_MEDIA_PLAYBACK_DATA:
                onMediaPlaybackDataIntent(intent);
                break;
            case TrackPlayerHandler.EVENT_MEDIA_PLAYBACK_STATUS:
                onMediaPlaybackStatusIntent(intent);
                break;
            case ChannelListHandler.EVENT_PAGE_INIT_DATA:
                onPageInitDataIntent(intent);
                break;
        }
    }

    private void saveLastPlayerType(boolean radio){
        // commit writes the value synchronously, before this method returns.
        getPrefs().edit().putBoolean(LAST_PLAYER, radio).commit();
    }

    private boolean getLastPlayerType(){
        // Defaults to true, so a first start targets the radio.
        return getPrefs().getBoolean(LAST_PLAYER, true);
    }

    private void setCurrentPlayerType(boolean radio) {
        // Updates the in-memory target and the saved one together.
        isRadioPlaying = radio;
        saveLastPlayerType(radio);
    }

    private SharedPreferences getPrefs() {
        // Reads the "channel_list_settings" preference file in private mode.
        return service.getSharedPreferences("channel_list_settings", Service.MODE_PRIVATE);
    }

    private void onPageInitDataIntent(Intent intent) {
        String pageProviderId = intent.getStringExtra(ChannelListHandler.FIELD_INIT_DATA_ID);
        String pageTitle = intent.getStringExtra(ChannelListHandler.FIELD_INIT_DATA_TITLE);
        Bundle bundle = intent.getBundleExtra(ChannelListHandler.FIELD_INIT_DATA_BUNDLE);
        intent.getIntExtra(ChannelListHandler.FIELD_CURRENT_POSITION, 0);
        // Only the page title is kept, in channelPageTitle. A null provider id leaves the previous
        // title in place.
        if (pageProviderId != null) {
            PageInitData pageInitData = new PageInitData() {
                @Override
                public String getPageTitle() {
                    return pageTitle;
                }

                @Override
                public String getPageProviderId() {
                    return pageProviderId;
                }

                @Override
                public Bundle getPageProviderBundle() {
                    return bundle;
                }
            };
            channelPageTitle = pageInitData.getPageTitle();
        }
    }

    private void setChannelPageTitle(String pageTitle) {
        // pageTitle is the value actually sent in navigation updates.
        this.pageTitle = pageTitle;
    }

    private void onChannelInfoIntent(Intent intent) {
        channelInfo = (ChannelHandler.ChannelInfo) intent.getSerializableExtra(ChannelHandler.FIELD_CHANNEL_INFO);
        // Missing channel info or channel data leaves every field unchanged.
        if (channelInfo != null && channelInfo.channelData != null) {
            cover = channelInfo.channelData.logo;
            sourceTitle = channelInfo.channelData.name;
            // On a channel change the old track title is cleared and an update goes out with the
            // current radio status. For example, switching from channel 3 to channel 5 while
            // playing sends an active update with the new name and logo and no track. For the same
            // channel the logo and name change silently until the next update.
            if (lastChannelId != channelInfo.channelId) {
                trackTitle = null;
                updateRadioNotification(radioPlaybackStatus);
            }
            lastChannelId = channelInfo.channelId;
        }
    }

    public void onRecorderStatusIntent(Intent intent) {
        // Missing extras count as not recording with a startup time of 0.
        boolean recording = intent.getBooleanExtra(RadioRecorderHandler.FIELD_RECORDER_STATUS, false);
        long startupTime = intent.getLongExtra(RadioRecorderHandler.FIELD_RECORDER_STARTUP_TIME, 0);
        onRecorderStatus(recording, startupTime);
    }

    private void onMediaPlaybackStatusIntent(Intent intent) {
        // An intent without the status extra is ignored.
        if (intent.hasExtra(TrackPlayerHandler.FIELD_MEDIA_PLAYBACK_STATUS)) {
            mediaPlaybackStatus = (TrackPlayerHandler.MediaPlaybackStatus) intent.getSerializableExtra(TrackPlayerHandler.FIELD_MEDIA_PLAYBACK_STATUS);
            updateMediaNotification(mediaPlaybackStatus);
        }
    }

    private void onMediaPlaybackDataIntent(Intent intent) {
        TrackPlayerHandler.MediaPlaybackData mediaPlaybackData = (TrackPlayerHandler.MediaPlaybackData) intent.getSerializableExtra(TrackPlayerHandler.FIELD_MEDIA_PLAYBACK_DATA);
        MediaData mediaData = mediaPlaybackData.currentMedia;

        // The playlist name becomes the page title even when there is no current media.
        setChannelPageTitle(mediaPlaybackData.playListName);
        // With no current media nothing else changes and no update is sent.
        if (mediaData != null) {
            trackTitle = mediaPlaybackData.currentMedia.getAuthorTrackString();
            sourceTitle = mediaPlaybackData.currentMedia.source;

            if (mediaData.hasCover) {
                Bitmap bitmap = getMediaBitmap(mediaData);
                // Every media cover goes to the same coverPath, so each track overwrites the
                // previous file.
                // With no readable cover nothing is written, and no cover is named.
                cover = BitmapHelper.writeBitmapJPG(bitmap, coverPath) ? coverPath : null;
            } else {
                cover = null;
            }
            // Uses the last known media status, so a track change while paused sends an inactive
            // update.
            updateMediaNotification(mediaPlaybackStatus);
        }
    }

    /**
     * Looks up the shared BitmapHelper.bitmaps cache under "list_item_art_" plus the media path.
     * On a miss it decodes the artwork bytes from RecordsUtils and caches only a successful
     * decode. It returns null when there is no artwork or decoding fails.
     */
    public static Bitmap getMediaBitmap(MediaData mediaData){
        Bitmap bitmap = null;
        String key = "list_item_art_" + mediaData.path;
        bitmap = BitmapHelper.bitmaps.getBitmap(key);
        if(bitmap==null || bitmap.isRecycled()) {
            // A recycled bitmap is dropped here so it is never returned or drawn.
            bitmap = null;
            byte[] artwork = RecordsUtils.getMediaArtWork(mediaData);
            if (artwork != null) {
                bitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
                if(bitmap!=null){
                    BitmapHelper.bitmaps.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    private void onRadioPlaybackStatusIntent(Intent intent) {
        // A radio status change can only hide the notification; showing it happens through channel
        // info or radio info.
        if (intent.hasExtra(RadioPlayerHandler.FIELD_PLAYBACK_STATUS)) {
            radioPlaybackStatus = (RadioPlayerHandler.RadioPlaybackStatus) intent.getSerializableExtra(RadioPlayerHandler.FIELD_PLAYBACK_STATUS);
            checkNotificationHide();
        }
    }

    private void updateRadioNotification(RadioPlayerHandler.RadioPlaybackStatus playbackStatus) {
        // Statuses other than STOP and PLAY send nothing.
        if (playbackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP) {
            showNotification(false);
        }
        if (playbackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY) {
            // Playing radio makes radio the target and saves it. It also replaces pageTitle, which
            // may hold a playlist name, with the channel page title before the update is sent.
            setCurrentPlayerType(true);
            setChannelPageTitle(channelPageTitle);
            showNotification(true);
        }
    }

    private void updateMediaNotification(TrackPlayerHandler.MediaPlaybackStatus playbackStatus) {
        // Every media status other than PLAY sends an inactive update.
        if (playbackStatus == TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY) {
            setCurrentPlayerType(false);
            showNotification(true);
        } else {
            showNotification(false);
        }
    }

    private void checkNotificationHide() {
        // Hides only when media is not playing and radio is exactly STOP; any other radio status
        // keeps the current notification.
        if (mediaPlaybackStatus != TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY &&
                radioPlaybackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP) {
            showNotification(false);
        }
    }

    private boolean isRadioPlaying() {
        // Unlike the field of the same name, this reports whether the radio status is PLAY.
        return radioPlaybackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY;
    }

    private void onRadioInfoIntent(Intent intent) {
        String title = intent.getStringExtra(RadioPlayerHandler.FIELD_RADIO_TRACK_TITLE);
        RadioStreamData streamData = (RadioStreamData) intent.getSerializableExtra(RadioPlayerHandler.FIELD_RADIO_STREAM_DATA);
        // The stream's track title replaces trackTitle even when it is null, and the update uses
        // the current radio status.
        trackTitle = title;
        updateRadioNotification(radioPlaybackStatus);
    }

    public void onRecorderStatus(boolean isRecording, long startupTime) {
        // Repeated reports of the same state do nothing. Starting a recording always shows the
        // notification. Stopping keeps it shown only while the radio status is PLAY.
        if (this.isRecording != isRecording) {
            this.isRecording = isRecording;
            if (isRecording) {
                showNotification(true);
            } else {
                if (isRadioPlaying()) {
                    showNotification(true);
                } else {
                    showNotification(false);
                }
            }
        }
    }

    private void showNotification(boolean active) {
        // Sends whatever the shared fields hold at this moment.
        sendStatus(active, pageTitle, trackTitle, sourceTitle, cover, isRecording);
    }

    private void sendStatus(boolean active, String pageTitle, String trackTitle, String sourceTitle, String cover, boolean isRecording) {
        // The intent carries only an action, so any receiver registered for
        // EVENT_NAVIGATION_UPDATE gets it; null titles or a null cover are sent as null extras.
        Intent intent = new Intent();
        intent.setAction(EVENT_NAVIGATION_UPDATE);
        intent.putExtra(FIELD_IS_ACTIVE, active);
        intent.putExtra(FIELD_PAGE_TITLE, pageTitle);
        intent.putExtra(FIELD_TITLE, trackTitle);
        intent.putExtra(FIELD_SOURCE, sourceTitle);
        intent.putExtra(FIELD_IMAGE, cover);
        intent.putExtra(FIELD_IS_RECORDING, isRecording);
        service.sendBroadcast(intent);
    }
}
