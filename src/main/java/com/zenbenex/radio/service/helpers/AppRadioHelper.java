/*
 * Sends channel commands to the service as startService intents whose action is the package name
 * followed by a ChannelHandler constant, and listens for the service's channel info broadcast
 * through an inner receiver. The receiver passes each ChannelInfo on to the listener, which also
 * gets onChannelPlay straight from playChannel. The constructor registers the receiver, and
 * unregister releases it together with RadioHelper's own receiver.
 */
package com.zenbenex.radio.service.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.service.handlers.ChannelHandler;
import com.zenbenex.radiostreaming.helper.RadioHelper;
import com.zenbenex.radiostreaming.service.MultiService;

/**
 * Client side of {@link ChannelHandler}: sends channel commands to the service and hands its
 * channel info events to the listener, on top of the radio commands and events of
 * {@link RadioHelper}. The receiver is registered in the constructor, so every instance needs
 * one unregister().
 */
public class AppRadioHelper extends RadioHelper {

    /**
     * Used to send every intent and to unregister the receiver from the same context that
     * registered it.
     */
    private Context context;
    private Class<?> serviceClass;
    /**
     * May be null; every callback checks it before use.
     */
    private ChannelEventsListener channelEventsListener;
    private ChannelEventReceiver receiver;

    public AppRadioHelper(Context context, ChannelEventsListener channelEventsListener, Class<?> serviceClass) {
        super(context, serviceClass, channelEventsListener);
        this.context = context;
        this.serviceClass = serviceClass;
        this.channelEventsListener = channelEventsListener;

        receiver = new ChannelEventReceiver();
        IntentFilter filter = new IntentFilter();
        // The action carries the package name as a prefix, so for a package a.b the filter matches
        // only "a.b" followed by EVENT_CHANNEL_INFO.
        filter.addAction(context.getPackageName() + ChannelHandler.EVENT_CHANNEL_INFO);

        // Same registration as RadioHelper: NOT_EXPORTED from API 33 keeps other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters both this helper's receiver and RadioHelper's.
     */
    @Override
    public void unregister() {
        super.unregister();
        // Runs after RadioHelper's own unregister; a second call throws, because Android rejects
        // unregistering a receiver that is no longer registered.
        context.unregisterReceiver(receiver);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Makes the channel current in the service without playing it. Static, for callers that hold
     * no helper.
     */
    public static void setChannel(Context context, Class<?> serviceClass, int channelId, DataModel.StationInfoData channelData) {
        // Explicit intent to the given service class; startService creates the service if needed
        // and hands it the intent later, on the service's side.
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ChannelHandler.ACTION_RADIO_SET_CHANNEL);
        intent.putExtra(ChannelHandler.FIELD_RADIO_CHANNEL_ID, channelId);
        intent.putExtra(ChannelHandler.FIELD_RADIO_CHANNEL_DATA, channelData);
        context.startService(intent);
    }

    public void setChannel(int channelId, DataModel.StationInfoData channelData) {
        // Uses this helper's context and service class with the static form.
        setChannel(context, serviceClass, channelId, channelData);
    }

    /**
     * The service picks the stream closest to the preferred bitrate.
     */
    public void playChannel(int channelId, DataModel.StationInfoData channelData) {
        // -1 is the stream id that makes the service choose by bitrate.
        playChannel(channelId, channelData, -1);
    }

    /**
     * No service event reports a played channel, so the listener is told here, once the play
     * request is sent; the callers refresh their history right after this returns.
     *
     * @param streamId index into the channel's streams, or -1 to pick by preferred bitrate
     */
    public void playChannel(int channelId, DataModel.StationInfoData channelData, int streamId) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ChannelHandler.ACTION_RADIO_PLAY_CHANNEL);
        intent.putExtra(ChannelHandler.FIELD_RADIO_CHANNEL_ID, channelId);
        intent.putExtra(ChannelHandler.FIELD_RADIO_CHANNEL_DATA, channelData);
        intent.putExtra(ChannelHandler.FIELD_RADIO_STREAM_ID, streamId);
        context.startService(intent);

        // Runs on the caller's thread as soon as startService returns, before the service has
        // handled the intent, so it fires even if playback later fails.
        if (channelEventsListener != null) {
            channelEventsListener.onChannelPlay(channelId);
        }
    }

    /**
     * @param streamId index into the current channel's streams
     */
    public void changeChannelStream(int streamId) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ChannelHandler.ACTION_RADIO_CHANGE_STREAM);
        intent.putExtra(ChannelHandler.FIELD_RADIO_STREAM_ID, streamId);
        context.startService(intent);
    }

    /**
     * The service answers with a channel info event only when it has a current channel.
     */
    public void requestChannelInfo() {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(context.getPackageName() + ChannelHandler.ACTION_REQUEST_CHANNEL_INFO);
        context.startService(intent);
    }

    /**
     * Registered in the constructor for the prefixed channel info action only, so that action is
     * all the switch below receives.
     */
    public class ChannelEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checked first so that filterActionByPackage is never passed null.
            if (action == null) {
                return;
            }

            // Registration used the prefixed action while the case uses the bare constant, so the
            // event is matched only when the filter maps the prefixed action back to that
            // constant.
            switch (MultiService.filterActionByPackage(action, context)) {
                case ChannelHandler.EVENT_CHANNEL_INFO:
                    // The extra is read as a Serializable and cast; if it is missing, the listener
                    // receives null.
                    ChannelHandler.ChannelInfo channelInfo = (ChannelHandler.ChannelInfo) intent.getSerializableExtra(
                            ChannelHandler.FIELD_CHANNEL_INFO
                    );

                    // A receiver registered without a Handler runs onReceive on the main thread,
                    // so the listener is called there.
                    if (AppRadioHelper.this.channelEventsListener != null) {
                        AppRadioHelper.this.channelEventsListener.onChannelInfo(channelInfo);
                    }
                break;
            }
        }
    }

    /**
     * Adds the channel events of {@link ChannelHandler} to the radio events.
     */
    public interface ChannelEventsListener extends RadioHelper.RadioEventsListener {

        void onChannelInfo(ChannelHandler.ChannelInfo channelInfo);

        /**
         * Called from playChannel on the caller's thread, not from a broadcast.
         */
        void onChannelPlay(int channelId);
    }
}
