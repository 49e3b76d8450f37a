/*
 * Radio service built on MultiService that registers the channel, media-list, notification and
 * navigation handlers in onCreate. It wraps its base context with Restring so string lookups use
 * the downloaded localisations. It also reacts to its own recorder broadcasts: errors become a log
 * entry or a toast, and a new recorded file shows a toast and triggers a media-list rescan.
 */
package com.zenbenex.multiradio.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.messages.Toasts;
import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.service.handlers.ChannelHandler;
import com.zenbenex.radio.service.handlers.NavigationHandler;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.recorder.BaseRecorder;
import com.zenbenex.radiostreaming.service.MultiService;
import com.ice.restring.Restring;
import com.multiradio.R;

public class MultiRadioService extends MultiService {
    private ChannelHandler channelHandler;
    private MediaListHandler mediaListHandler;
    private NavigationHandler navigationHandler;
    private NotificationHandler notificationHandler;

    /**
     * Builds the same package-prefixed action that MediaListHandler matches as its rescan action
     * and passes it to this service's handleMessage.
     */
    private void requestMediaRescan() {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + MediaListHandler.ACTION_RESCAN_MEDIA_LIST);
        handleMessage(intent);
    }

    /**
     * Middle index by integer division: 5 streams give 2, and 4 give 2; a null or empty array
     * gives 0.
     */
    public static int getMiddleId(DataModel.StreamData[] streams) {
        if (streams != null && streams.length > 0) {
            return streams.length / 2;
        }
        return 0;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Restring.wrapContext(base));
    }

    @Override
    protected String getUserAgent() {
        return MultiRadioApp.getInstance().getUserAgent();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        channelHandler = new ChannelHandler(
                this,
                new ChannelToastView(this),
                new PassThroughStreamFilter(this)
        );
        // Constructing it immediately builds and broadcasts the playlist, before it is registered
        // as a handler below.
        mediaListHandler = new MediaListHandler(this);
        notificationHandler = new NotificationHandler(this);
        // Cover images are kept in a "cover" folder under the app's cache directory.
        navigationHandler = new NavigationHandler(
                this,
                MultiRadioApp.getInstance().getSettings().getCacheDir() +
                "/cover"
        );

        addServiceHandler(channelHandler);
        addServiceHandler(mediaListHandler);
        addServiceHandler(notificationHandler);
        addServiceHandler(navigationHandler);

        // Metadata encoding comes from resources
        String messageEncoding = getString(R.string.metadata_encoding);
        // The encoding name is a string resource, so it can differ per build or locale.
        getRadioPlayerHandler().setMetadataEncoding(messageEncoding);
    }

    public void onRecorderErrorIntent(Intent intent) {
        Exception exception = ((Exception)
                intent.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_RECORDER_ERROR"));

        // A missing recorder is only logged, an unsupported start shows the unsupported-record
        // toast, and any other exception shows the generic recording error.
        if (exception instanceof BaseRecorder.NotFoundRecorderException) {
            Log.e("onRecorderExeption", exception + "");
        } else if (exception instanceof BaseRecorder.StartRecordException) {
            Toasts.showRecordUnsupportedErrorMessage(this, exception);
        } else {
            Toasts.showRecordErrorMessage(this, exception);
        }
    }

    public void onRecorderNewFileIntent(Intent intent) {
        Toasts.showRecordedTrackMessage(
                this,
                (MediaData)intent.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_RECORDER_NEW_FILE_INFO")
        );

        // The rescan runs after the toast so the newly recorded file appears in the media list.
        requestMediaRescan();
    }

    @Override
    protected void onSendBroadcast(Intent intent) {
        // The base class handles the broadcast first; only the two recorder events get extra
        // handling here, and other actions are ignored.
        super.onSendBroadcast(intent);
        switch (MultiService.filterActionByPackage(intent.getAction(), this)) {
            case ".EVENT_RECORDER_ERROR":
                onRecorderErrorIntent(intent);
                break;
            case ".EVENT_RECORDER_NEW_FILE_INFO":
                onRecorderNewFileIntent(intent);
                break;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
