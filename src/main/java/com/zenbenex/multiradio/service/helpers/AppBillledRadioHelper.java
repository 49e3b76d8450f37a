/*
 * Gates radio playback on activation, asking the context, when it is an ActivationProvider,
 * whether the app is activated on every call rather than caching the answer. When activated,
 * channel changes and playback go to AppRadioHelper unchanged. When not, a stream change shows the
 * activation error instead, and playback still starts but on the middle stream of the station.
 */
package com.zenbenex.multiradio.service.helpers;

import android.content.Context;

import com.zenbenex.multiradio.ActivationProvider;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.service.helpers.AppRadioHelper;

public class AppBillledRadioHelper extends AppRadioHelper {

    public AppBillledRadioHelper(Context context, AppRadioHelper.ChannelEventsListener listener) {
        super(context, listener, MultiRadioService.class);
    }

    /**
     * Picks the middle index of the stream list: 5 streams give 2, 4 streams give 2, and null or
     * empty gives 0.
     */
    public static int getMiddleId(DataModel.StreamData[] streams) {
        if (streams != null && streams.length > 0) {
            return streams.length / 2;
        }
        return 0;
    }

    @Override
    public void changeChannelStream(int channelId) {
        Context context = getContext();
        // A context that is not an ActivationProvider makes this a no-op: neither the stream
        // change nor the error happens.
        if (context instanceof ActivationProvider) {
            ActivationProvider activationProvider = (ActivationProvider) context;
            if (activationProvider.isActivated()) {
                super.changeChannelStream(channelId);
            } else {
                activationProvider.showActivationError();
            }
        }
    }

    @Override
    public void playChannel(int channelId, DataModel.StationInfoData stationInfo) {
        // Starts false, so a context that is not an ActivationProvider counts as not activated and
        // still plays, but on the middle stream.
        boolean activated = false;

        Context context = getContext();
        if (context instanceof ActivationProvider) {
            ActivationProvider activationProvider = (ActivationProvider) context;
            activated = activationProvider.isActivated();
        }

        if (activated) {
            super.playChannel(channelId, stationInfo);
        } else {
            playChannelMedium(channelId, stationInfo);
        }
    }

    public void playChannelMedium(int channelId, DataModel.StationInfoData stationInfo) {
        // stationInfo must be non-null; null streams fall back to index 0 through getMiddleId.
        playChannel(channelId, stationInfo, getMiddleId(stationInfo.streams));
    }
}
