package com.zenbenex.radiostreaming.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.RadioStreamData;
import com.zenbenex.radiostreaming.service.MultiService;

/**
 * An helper to communicate with {@link MultiService} service
 * to activate or change playback radio methods and values,
 * and provides way to fetch actual playback data
 */

public class RadioHelper {

    private Context context;
    private Class<?> serviceClass;

    private RadioEventsListener radioEventsListener;

    public RadioHelper(Context context, Class<?> serviceClass,
                       RadioEventsListener radioEventsListener) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.radioEventsListener = radioEventsListener;

        // Registration happens in the constructor, so each RadioHelper must be paired with one
        // unregister() on the same context.
        receiver = new EventReceiver();
        filter = new IntentFilter();

        //register filter actions to make simple to manually handle broadcasted events
        //MULTI SERVICE can notify you about events inside service
        filter.addAction(context.getPackageName() + ".EVENT_RADIO_PLAYBACK_ERROR");
        filter.addAction(context.getPackageName() + ".EVENT_RADIO_PLAYBACK_DATA");
        filter.addAction(context.getPackageName() + ".EVENT_RADIO_INFO");
        // This action has no RADIO in its name, and it must match the receiver's case exactly.
        filter.addAction(context.getPackageName() + ".EVENT_PLAYBACK_STATUS");

        // RECEIVER_NOT_EXPORTED exists only from API 33 and keeps other apps' broadcasts out.
        // Older versions use the unflagged overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregister internal registered inside {@link RadioHelper} receiver to
     * send/handle radio notifications of {@link MultiService}
     *
     * Application MUST invoke this method if {@link RadioHelper} is not need already
     */

    public void unregister() {
        // A second call, or a call from a context other than the constructor's, makes Android
        // throw IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    /**
     * Starts playback of the {@link RadioStreamData} radioStreamData
     *
     * @param radioStreamData instance of {@link RadioStreamData} which contains
     *                        all data about stream
     * @param useMetadata flag sent to the service as the use metadata field
     */

    public static void playStream(Context context, Class<?> serviceClass,
                                  RadioStreamData radioStreamData, boolean useMetadata) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_RADIO_PLAY");
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_RADIO_STREAM_DATA", radioStreamData);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_RADIO_USE_METADATA", useMetadata);
        context.startService(intent);
    }

    /**
     * Sends new stream data to {@link MultiService} with the set action
     *
     * @param radioStreamData new data which will be used internally in {@link MultiService}
     * @param useMetadata flag sent to the service as the use metadata field
     */

    public static void setStream(Context context, Class<?> serviceClass,
                                 RadioStreamData radioStreamData, boolean useMetadata) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_RADIO_SET");
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_RADIO_STREAM_DATA", radioStreamData);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_RADIO_USE_METADATA", useMetadata);
        context.startService(intent);
    }

    /**
     * Starts playback of the {@link RadioStreamData} radioStreamData
     *
     * @param radioStreamData instance of {@link RadioStreamData} which contains
     *                        all data about stream
     * @param useMetadata flag sent to the service as the use metadata field
     */

    public void playStream(RadioStreamData radioStreamData, boolean useMetadata) {
        // This delegates to the static version so the play intent is built in one place. setStream
        // does the same, and only the action differs between the two.
        playStream(context, serviceClass, radioStreamData, useMetadata);
    }

    /**
     * Sends new stream data to {@link MultiService} with the set action
     *
     * @param radioStreamData new data which will be used internally in {@link MultiService}
     * @param useMetadata flag sent to the service as the use metadata field
     */

    public void setStream(RadioStreamData radioStreamData, boolean useMetadata) {
        setStream(context, serviceClass, radioStreamData, useMetadata);
    }

    /**
     * Helper method to send to service request to stop current radio playback
     */

    public void stopPlayback() {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_RADIO_STOP_PLAYBACK");
        context.startService(intent);
    }

    /**
     * Static version of stopPlayback, cause sometime you can not to have
     * class object to invoke method
     *
     * Helper method to send to service request to stop current radio playback
     */

    public static void stopPlayback(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_RADIO_STOP_PLAYBACK");
        context.startService(intent);
    }

    /**
     * Helper method to send to service to set position of playback
     * back on provided backMills value
     *
     * @param backMills set back playback in service to backMills value
     */

    public void setBackPosition(int backMills) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_RADIO_BACK_POSITION");
        // No range check happens here; the value is sent unchanged.
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_RADIO_BACK_MILLS", backMills);
        context.startService(intent);
    }

    /**
     * Helper method for sending to service request for immediate
     * fetching of the radio playback data event
     */

    public void requestBufferInfo() {
        // Despite the method name, this sends the playback data request action.
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_REQUEST_RADIO_PLAYBACK_DATA");
        context.startService(intent);
    }

    /**
     * Helper method for sending to service request for immediate
     * fetching of the radio info event
     */

    public void requestRadioInfo() {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_REQUEST_RADIO_INFO");
        context.startService(intent);
    }

    /**
     * Helper method for sending to service request for immediate
     * fetching of the playback status event
     */

    public void requestPlaybackStatus() {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ".ACTION_REQUEST_RADIO_PLAYBACK_STATUS");
        context.startService(intent);
    }

    /**
     * The spaces are part of the separator, so "A-B" is not split.
     */
    private static final String SEPARATOR = " - ";

    /**
     * Splits track title into artist and title parts by the separator
     *
     * @param trackTitle what track title must be split into two separate (if exist) parts
     * @return array which contains artist name (or null if there is no separator) in
     *         zero item and track title in first (1) item
     */

    public static String[] splitTitle(String trackTitle) {
        String title = trackTitle;
        String artist = null;

        // Only the first separator splits the string, so "A - B - C" gives ["A", "B - C"]. A null
        // trackTitle throws NullPointerException here.
        int offset = trackTitle.indexOf(SEPARATOR);

        // Without the separator, the whole input becomes the title and the artist stays null.
        if (offset != -1) {
            artist = trackTitle.substring(0, offset);
            // This skips the three separator characters. In "Artist - Song" the offset is 6, so
            // the title starts at index 9. A title that starts with " - " yields an empty artist.
            title = trackTitle.substring(offset + SEPARATOR.length());
        }

        return new String[] { artist, title };
    }

    /*
     * Internal broadcast receiver to determine notification and info events of radio service
     */

    private EventReceiver receiver;
    private IntentFilter filter;

    /**
     * Because this is an inner class, while registered it keeps this helper and its listener
     * reachable.
     */
    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A switch on a null String throws NullPointerException, so intents without an action
            // are dropped before it.
            if (action == null) {
                return;
            }

            // The cases are the action suffixes added to the filter in the constructor, so adding
            // an event needs both.
            switch (MultiService.filterActionByPackage(action, context)) {
                case ".EVENT_PLAYBACK_STATUS":
                    // A status event without the status extra is dropped without calling the
                    // listener. The other events forward null for a missing extra instead.
                    if (intent.hasExtra("com.zenbenex.radiostreaming.FIELD_PLAYBACK_STATUS")) {
                        RadioPlayerHandler.RadioPlaybackStatus playbackStatus = (RadioPlayerHandler.RadioPlaybackStatus) intent.getSerializableExtra(
                                "com.zenbenex.radiostreaming.FIELD_PLAYBACK_STATUS"
                        );

                        if (RadioHelper.this.radioEventsListener != null) {
                            RadioHelper.this.radioEventsListener.onPlaybackStatus(playbackStatus);
                        }
                    }
                break;

                case ".EVENT_RADIO_PLAYBACK_ERROR":
                    // The extra must be a Throwable or absent; any other Serializable makes this
                    // cast throw ClassCastException.
                    Throwable radioErrorData = (Throwable) intent.getSerializableExtra(
                            "com.zenbenex.radiostreaming.FIELD_RADIO_ERROR_DATA"
                    );

                    if (RadioHelper.this.radioEventsListener != null) {
                        RadioHelper.this.radioEventsListener.onRadioError(radioErrorData);
                    }
                break;

                case ".EVENT_RADIO_PLAYBACK_DATA":
                    RadioPlayerHandler.RadioPlaybackData radioPlaybackData = (RadioPlayerHandler.RadioPlaybackData) intent.getSerializableExtra(
                            "com.zenbenex.radiostreaming.FIELD_RADIO_PLAYBACK_DATA"
                    );

                    if (RadioHelper.this.radioEventsListener != null) {
                        RadioHelper.this.radioEventsListener.onPlaybackData(radioPlaybackData);
                    }
                break;

                case ".EVENT_RADIO_INFO":
                    // Either value is null when its extra is missing, and the listener receives
                    // both as is.
                    String radioTrackTitle = intent.getStringExtra(
                            "com.zenbenex.radiostreaming.FIELD_RADIO_TRACK_TITLE"
                    );

                    RadioStreamData radioStreamData = (RadioStreamData) intent.getSerializableExtra(
                            "com.zenbenex.radiostreaming.FIELD_RADIO_STREAM_DATA"
                    );

                    if (RadioHelper.this.radioEventsListener != null) {
                        RadioHelper.this.radioEventsListener.onRadioInfo(radioStreamData, radioTrackTitle);
                    }
                break;
            }
        }
    }

    /**
     * Application MUST use this interface to create callbacks for
     * notification of state of radio events inside the service
     */

    public interface RadioEventsListener {

        /**
         * Event occurred when playback status was received from {@link MultiService}
         *
         * @param playbackStatus current status of playback in {@link MultiService}
         */

        void onPlaybackStatus(RadioPlayerHandler.RadioPlaybackStatus playbackStatus);

        /**
         * Event occurred when error occurred in {@link MultiService}
         *
         * @param throwable error which occurred in {@link MultiService}
         */

        void onRadioError(Throwable throwable);

        /**
         * Event occurred when playback data was received from {@link MultiService}
         *
         * @param playbackData current playback data in {@link MultiService}
         */

        void onPlaybackData(RadioPlayerHandler.RadioPlaybackData playbackData);

        /**
         * Event occurred when {@link RadioStreamData} stream data and
         * title of current track were received from {@link MultiService}
         *
         * @param radioStreamData instance of {@link RadioStreamData} which representing data of
         *                        current radio stream, fetched from {@link MultiService}
         * @param radioTrackTitle title of current track
         */

        void onRadioInfo(RadioStreamData radioStreamData, String radioTrackTitle);
    }
}
