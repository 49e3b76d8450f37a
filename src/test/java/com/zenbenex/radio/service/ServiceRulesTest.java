/*
 * Tests the service's rules directly: phone calls and headset unplugging, choice of stream by
 * quality, reconnection after a failed connect, and that radio and tracks never play at once. Most
 * tests skip the UI and drive MultiRadioService through AppRadioHelper and MediaHelper. They then
 * read back what the service broadcast: the helpers at the end scan a snapshot of all broadcast
 * intents for channel info, statuses and errors, keeping either the last match or all matches in
 * the order sent. Stations are built in code with chosen bitrates, all pointing at one server
 * stream, and the radio is stopped after each test.
 */
package com.zenbenex.radio.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.fragments.player.RadioPlayerJobTest;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.service.handlers.ChannelHandler;
import com.zenbenex.radio.service.helpers.AppRadioHelper;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;
import com.zenbenex.radiostreaming.helper.MediaHelper;
import com.multiradio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.StationServer;

import static com.zenbenex.radiostreaming.handlers.RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY;
import static com.zenbenex.radiostreaming.handlers.RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STARTING;
import static com.zenbenex.radiostreaming.handlers.RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20, the rules of MultiRadioService, and the rules the radio jobs rest on: the stream chosen by
 * quality, stop and restart on errors, one player at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        // Read fresh before each test, since each Robolectric test gets its own application.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopRadio() {
        // Null when the test never started the service. Otherwise its radio player is stopped, so
        // playback does not carry into the next test.
        MultiRadioService service = AppDriver.service(MultiRadioService.class);
        if (service != null) {
            service.getRadioPlayerHandler().stopPlayer();
        }
    }

    @Test
    public void callStopsAndResumesTheRadioAndHeadsetUnplugStopsIt() throws Exception {
        MainActivity main = AppDriver.startApp();
        final View play = main.findViewById(R.id.play);
        play.performClick();
        // The play view reflects the playback state, which is polled because the stream starts on
        // another thread.
        assertTrue(AppDriver.waitFor(() -> RadioPlayerJobTest.shows(play, true), 5000));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call stops the radio, and the return to idle resumes it because the call was
        // what stopped it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue("a ringing call stops", AppDriver.waitFor(() -> RadioPlayerJobTest.shows(play, false), 5000));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue("the end of the call resumes", AppDriver.waitFor(() -> RadioPlayerJobTest.shows(play, true), 5000));

        // state 0 in ACTION_HEADSET_PLUG means the headset was unplugged.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue("unplugging the headset stops", AppDriver.waitFor(() -> RadioPlayerJobTest.shows(play, false), 5000));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With a condition that is never true, the wait is just a fixed 300 ms delay. The radio
        // must still be stopped afterwards, because resuming applies only to a stop the call
        // caused.
        AppDriver.waitFor(() -> false, 300);
        assertTrue("a call that found the radio stopped does not start it", RadioPlayerJobTest.shows(play, false));
    }

    @Test
    public void streamIsChosenByThePreferredQuality() throws Exception {
        // Nearest the default 256 kbps.
        AppRadioHelper.setChannel(app, MultiRadioService.class, 7, station(64, 128, 320));
        AppDriver.idle();
        // The distances from 256 are 192, 128 and 64, so index 2 (320) is chosen.
        assertEquals(2, lastChannelInfo().streamId);
        // Equally near: the lower index.
        AppRadioHelper.setChannel(app, MultiRadioService.class, 7, station(192, 320));
        AppDriver.idle();
        // 192 and 320 are both 64 away from 256, so the tie goes to index 0.
        assertEquals(0, lastChannelInfo().streamId);

        // A stream chosen while stopped becomes the preferred quality, without playing.
        AppRadioHelper helper = new AppRadioHelper(app, null, MultiRadioService.class);
        // Applies to the last channel while nothing plays: stream 1 of the 192/320 station becomes
        // the preferred quality, 320.
        helper.changeChannelStream(1);
        AppDriver.idle();
        assertEquals(1, lastChannelInfo().streamId);
        // No STARTING status appears anywhere in the broadcasts so far, so changing the stream did
        // not start playback.
        assertFalse(statuses().contains(PLAYBACK_STATUS_STARTING));
        AppRadioHelper.setChannel(app, MultiRadioService.class, 7, station(64, 128, 256, 320));
        AppDriver.idle();
        // The preference is now 320, which index 3 matches exactly; with the default of 256, index
        // 2 would have been chosen.
        assertEquals(3, lastChannelInfo().streamId);
        // A station without streams is no usable channel: the last one stays.
        helper.playChannel(7, station());
        AppDriver.idle();
        // The last channel info still carries the four-stream station, not the empty one.
        assertEquals(4, lastChannelInfo().channelData.streams.length);
        helper.unregister();
    }

    @Test
    public void connectFailureRestartsTheChannelOnConnectivityOnlyWithReconnectionOn() throws Exception {
        int port;
        // An ephemeral port is taken and its socket closed again, so the station points at a port
        // where the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DataModel.StationInfoData station = station(64);
        station.streams[0].link = "http://127.0.0.1:" + port + "/stream/aac64";
        // Reconnection starts off, so the first connectivity broadcast below must not restart the
        // channel.
        ChannelHandler.saveReconnectionEnabled(app, false);
        new AppRadioHelper(app, null, MultiRadioService.class).playChannel(7, station);
        // Waits until at least one status has been sent and the latest is STOP, which is how the
        // failed connect ends.
        assertTrue(AppDriver.waitFor(() -> !statuses().isEmpty() && last(statuses()) == PLAYBACK_STATUS_STOP, 5000));
        // The first error broadcast carries the ConnectException from the refused port.
        assertTrue(errors().get(0) instanceof java.net.ConnectException);
        assertNotNull("the stream error is shown", ShadowToast.getLatestToast());

        // The server is started on that same port through the system property, which is cleared
        // straight away so it affects only this start.
        System.setProperty("stubs.server.port", String.valueOf(port));
        StationServer back = StationServer.start();
        System.clearProperty("stubs.server.port");
        try {
            // An index into broadcasts() at this point, so statuses(sent) sees only the statuses
            // sent after it.
            int sent = broadcasts().size();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppDriver.waitFor(() -> false, 300);
            assertEquals("reconnection off: no restart", 0, statuses(sent).size());

            ChannelHandler.saveReconnectionEnabled(app, true);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // With reconnection on, the same broadcast restarts the channel: first STARTING, then
            // PLAY now that the port answers.
            assertTrue(AppDriver.waitFor(() -> statuses(sent).contains(PLAYBACK_STATUS_PLAY), 5000));
            assertEquals(PLAYBACK_STATUS_STARTING, statuses(sent).get(0));
        } finally {
            // Stops the radio and the server even when an assertion fails, so neither the player
            // nor the port carries over.
            stopRadio();
            back.stop();
        }
    }

    @Test
    public void aTrackStopsTheRadioAndTheRadioStopsTheTrack() throws Exception {
        File track = new File(app.getFilesDir(), "track.mp3");
        try (FileOutputStream out = new FileOutputStream(track)) {
            // The content is irrelevant, since the media info provider below makes every source a
            // 60000 ms track.
            out.write(new byte[1024]);
        }
        // The device's decoder: every file opens as a one-minute track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppRadioHelper radio = new AppRadioHelper(app, null, MultiRadioService.class);
        radio.playChannel(7, station(64));
        assertTrue(AppDriver.waitFor(() -> last(statuses()) == PLAYBACK_STATUS_PLAY, 5000));

        List<MediaData> tracks = Collections.singletonList(new MediaData(track.getPath(), "Song", "Artist", "Station", 60000, 1, false));
        // A one-track playlist under the name "records", started at index 0.
        MediaHelper.sendMediaPlaylist(app, MultiRadioService.class, tracks, "records");
        MediaHelper.startMediaPlayback(app, MultiRadioService.class, 0);
        AppDriver.idle();
        // The track is already playing after the idle, while the radio's STOP is awaited
        // separately because the radio stops on its own thread.
        assertEquals(TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY, lastMediaStatus());
        assertTrue("the track stopped the radio", AppDriver.waitFor(() -> last(statuses()) == PLAYBACK_STATUS_STOP, 5000));
        assertFalse(AppDriver.service(MultiRadioService.class).getRadioPlayerHandler().isPlaying());

        // Starting the radio again must in turn stop the track.
        radio.playChannel(7, station(64));
        assertTrue(AppDriver.waitFor(() -> last(statuses()) == PLAYBACK_STATUS_PLAY, 5000));
        // the service hears the radio's status on the main thread, after the player thread sent it
        assertTrue("the radio stopped the track", AppDriver.waitFor(() -> lastMediaStatus() == TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_STOP, 5000));
        radio.unregister();
    }

    /** The stand-in station with one stream of each given bitrate, all on the server's 64 kbps stream. */
    private static DataModel.StationInfoData station(int... bitrates) {
        // All streams share one link and differ only in bitrate, so the choice of stream shows
        // only as streamId in the channel info. With no bitrates the streams array is empty.
        DataModel.StationInfoData station = new DataModel.StationInfoData();
        station.id = 7;
        station.name = "Rules Radio";
        station.streams = new DataModel.StreamData[bitrates.length];
        for (int i = 0; i < bitrates.length; i++) {
            station.streams[i] = new DataModel.StreamData();
            station.streams[i].bitrate = bitrates[i];
            station.streams[i].link = AppDriver.server.baseUrl() + "stream/aac64";
        }
        return station;
    }

    private ChannelHandler.ChannelInfo lastChannelInfo() {
        // Keeps the last channel-info extra across all broadcasts, so the result is the newest
        // channel state, or null if none was sent. Actions are matched by suffix.
        ChannelHandler.ChannelInfo info = null;
        for (Intent intent : broadcasts()) {
            if (intent.getAction().endsWith(ChannelHandler.EVENT_CHANNEL_INFO)) {
                info = (ChannelHandler.ChannelInfo) intent.getSerializableExtra(ChannelHandler.FIELD_CHANNEL_INFO);
            }
        }
        return info;
    }

    private TrackPlayerHandler.MediaPlaybackStatus lastMediaStatus() {
        // Like lastChannelInfo, but for the track player's status: the newest one, or null.
        TrackPlayerHandler.MediaPlaybackStatus status = null;
        for (Intent intent : broadcasts()) {
            if (intent.getAction().endsWith(TrackPlayerHandler.EVENT_MEDIA_PLAYBACK_STATUS)) {
                status = (TrackPlayerHandler.MediaPlaybackStatus) intent.getSerializableExtra(TrackPlayerHandler.FIELD_MEDIA_PLAYBACK_STATUS);
            }
        }
        return status;
    }

    private List<Throwable> errors() {
        // Collects every radio error in the order sent, so index 0 is the first failure.
        List<Throwable> errors = new ArrayList<>();
        for (Intent intent : broadcasts()) {
            if (intent.getAction().endsWith(RadioPlayerHandler.EVENT_RADIO_PLAYBACK_ERROR)) {
                errors.add((Throwable) intent.getSerializableExtra(RadioPlayerHandler.FIELD_RADIO_ERROR_DATA));
            }
        }
        return errors;
    }

    private List<RadioPlayerHandler.RadioPlaybackStatus> statuses() {
        return statuses(0);
    }

    private List<RadioPlayerHandler.RadioPlaybackStatus> statuses(int from) {
        // from indexes into broadcasts(), not into statuses: from = 10 skips the first ten intents
        // of any kind. A from greater than the list's size makes subList throw.
        List<Intent> intents = broadcasts();
        List<RadioPlayerHandler.RadioPlaybackStatus> statuses = new ArrayList<>();
        for (Intent intent : intents.subList(from, intents.size())) {
            if (intent.getAction().endsWith(RadioPlayerHandler.EVENT_PLAYBACK_STATUS)) {
                statuses.add((RadioPlayerHandler.RadioPlaybackStatus) intent.getSerializableExtra(RadioPlayerHandler.FIELD_PLAYBACK_STATUS));
            }
        }
        return statuses;
    }

    /** A copy of the broadcasts sent so far: the players' threads add to the list while it is read. */
    private List<Intent> broadcasts() {
        List<Intent> intents = new ArrayList<>();
        // toArray takes the snapshot in one call, so intents added later by player threads do not
        // disturb the loop. Null entries and intents without an action are skipped because the
        // callers call getAction().endsWith.
        for (Object intent : shadowOf(app).getBroadcastIntents().toArray()) {
            if (intent != null && ((Intent) intent).getAction() != null) {
                intents.add((Intent) intent);
            }
        }
        return intents;
    }

    private static <T> T last(List<T> list) {
        // Null for an empty list, so comparing it with a status is simply false while nothing has
        // been sent.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
