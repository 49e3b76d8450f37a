/*
 * Drives the radio screen that MainActivity shows first through its views under Robolectric, then
 * checks what reached the service by reading what the app left behind: broadcasts, shared
 * preferences, notifications, the audio stream volume and started activities. The server is
 * started once for the class, and each test starts the app through AppDriver.startApp. The After
 * hook stops the service's player so that playback does not run on past the test. Private helpers
 * find the screen's views through fragment tags and read button state from drawable states. Other
 * helpers filter a snapshot of the broadcast list by action suffix, starting at a count taken
 * before the action under test, so events from startup are not counted.
 */
package com.zenbenex.multiradio.fragments.player;

import android.app.Application;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.appimpl.AppChannelRepository;
import com.zenbenex.multiradio.fragments.sectionalarm.SectionAlarmFragment;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.RadioStreamData;
import com.multiradio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J3-J7 and J9 on the radio screen that MainActivity shows first, driven through its views
 * against the stand-in server's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerJobTest {

    /**
     * Set in setUp for every test, while main is replaced whenever a test builds a new
     * MainActivity. The view helpers always look up through the latest main.
     */
    private Application app;
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class; the stream links, titles, logo and share URL checked below all
        // come from this server.
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopRadio() {
        // AppDriver.service may return null, so the stop is only attempted when a service instance
        // was found.
        MultiRadioService service = AppDriver.service(MultiRadioService.class);
        if (service != null) {
            service.getRadioPlayerHandler().stopPlayer();
        }
    }

    @Test
    public void playButtonPlaysTheStreamNearestThePreferredQualityAndStops() throws Exception {
        // A quality saved in an earlier session: 100 kbps is nearest the 128 kbps stream.
        app.getSharedPreferences("channel_ahndler", 0).edit().putInt("pref_quality", 100).commit();
        main = AppDriver.startApp();
        final View play = content().findViewById(R.id.play);

        // Only broadcasts at this index or later are read by statuses and radioInfoSince, so
        // nothing sent during startup counts as a reply to the click.
        final int sent = broadcasts().size();
        play.performClick();
        assertTrue("PLAY reaches the button", AppDriver.waitFor(() -> shows(play, true), 5000));
        // The first status the service sends after the click must be STARTING, before any other
        // playback status.
        assertEquals(RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STARTING, statuses(sent).get(0));
        assertTrue(AppDriver.waitFor(() -> radioInfoSince(sent, "stream/mp3128"), 5000));
        MultiRadioService service = AppDriver.service(MultiRadioService.class);
        // While playing, the service is in the foreground and exactly one notification is posted.
        assertNotNull("foreground notification", shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // A second click on the same button stops playback. Stopping ends the foreground state,
        // and the last status sent since the count was taken is STOP.
        play.performClick();
        assertTrue("STOP reaches the button", AppDriver.waitFor(() -> shows(play, false), 5000));
        assertEquals(RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP, last(statuses(sent)));
        assertFalse(service.getRadioPlayerHandler().isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void streamTitleAndStationLogoAreShown() throws Exception {
        main = AppDriver.startApp();
        final View play = content().findViewById(R.id.play);
        final TextView title = (TextView) content().findViewById(R.id.title);
        final ImageView logo = (ImageView) content().findViewById(R.id.logo);

        play.performClick();
        assertTrue(AppDriver.waitFor(() -> title.getVisibility() == View.VISIBLE, 5000));
        // "Artist - Title" of the stream is shown as artist, a dash line, then the title.
        List<String> shown = new ArrayList<>();
        // The title shown is whichever line of the server's titles file was current, so it is
        // matched against all lines. Each line is first converted to the display form.
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/titles.txt"), StandardCharsets.UTF_8)) {
            shown.add(line.replace(" - ", "\n\u2014\n"));
        }
        assertTrue(title.getText().toString(), shown.contains(title.getText().toString()));

        // The logo fades in over the empty image (a 1600 ms cross-fade, which a single drawing
        // under Robolectric's stopped clock shows at its transparent start).
        assertTrue(AppDriver.waitFor(() -> logoBitmap(logo) != null, 5000));
        // logoBitmap reads the top layer of the cross-fade, so the loaded image is checked even
        // while the fade has not progressed.
        assertEquals(64, logoBitmap(logo).getWidth());
        // The cover file for the recordings.
        assertTrue(new File(app.getCacheDir(), "cover").length() > 0);
    }

    @Test
    public void aStationWithoutMetadataShowsNoStreamTitle() throws Exception {
        main = AppDriver.startApp();
        // The station's has_meta flag is cleared and stored back, then a new MainActivity is built
        // so the screen reads the changed station.
        DataModel.StationInfoData station = MultiRadioApp.getInstance().getRadio();
        station.has_meta = false;
        MultiRadioApp.getInstance().setRadio(station);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.idle();
        final View play = content().findViewById(R.id.play);
        play.performClick();
        assertTrue(AppDriver.waitFor(() -> shows(play, true), 5000));
        // The condition never holds, so this only lets one second of work run, giving any stream
        // title time to arrive if it were going to.
        AppDriver.waitFor(() -> false, 1000);
        assertEquals(View.GONE, content().findViewById(R.id.title).getVisibility());
        assertEquals("the player takes no stream title", "", AppDriver.service(MultiRadioService.class).getRadioPlayerHandler().getTrackTitle());
        // The Google search option stays hidden too, as the searches use the stream title and
        // there is none.
        assertEquals(View.GONE, options().findViewById(R.id.find_in_google).getVisibility());
    }

    @Test
    public void optionsDrawerQualityChoiceIsSavedAndRestartsOnThatStream() throws Exception {
        main = AppDriver.startApp();
        final View play = content().findViewById(R.id.play);
        play.performClick();
        assertTrue(AppDriver.waitFor(() -> shows(play, true), 5000));

        // The expand menu item opens the options drawer. showFrames then advances the clock in
        // drawn frames so the drawer's animation completes before isDrawerOpen is checked.
        shadowOf(main).clickMenuItem(R.id.expand);
        showFrames(500);
        DrawerLayout drawer = (DrawerLayout) container().getView().findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        final RadioGroup group = (RadioGroup) options().findViewById(R.id.qualityGroup);
        // One button per stream, in ascending bitrate. With no saved preference, the check falls
        // on the 256 kbps button.
        assertEquals(3, group.getChildCount());
        assertEquals("Low (64 kbps)", ((RadioButton) group.getChildAt(0)).getText().toString());
        assertEquals("Medium (128 kbps)", ((RadioButton) group.getChildAt(1)).getText().toString());
        assertEquals("High (256 kbps)", ((RadioButton) group.getChildAt(2)).getText().toString());
        assertTrue("the stream nearest the default 256 kbps", ((RadioButton) group.getChildAt(2)).isChecked());

        final int sent = broadcasts().size();
        // Choosing Medium restarts playback on the 128 kbps stream, sends STARTING again and
        // stores 128 under pref_quality.
        group.getChildAt(1).performClick();
        assertTrue(AppDriver.waitFor(() -> radioInfoSince(sent, "stream/mp3128"), 5000));
        assertTrue(statuses(sent).contains(RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STARTING));
        assertTrue(AppDriver.waitFor(() -> shows(play, true), 5000));
        assertEquals(128, app.getSharedPreferences("channel_ahndler", 0).getInt("pref_quality", 0));
        // The group is looked up again rather than reusing the earlier reference, and the new
        // group's Medium button must be the one checked.
        RadioGroup rebuilt = (RadioGroup) options().findViewById(R.id.qualityGroup);
        assertTrue(((RadioButton) rebuilt.getChildAt(1)).isChecked());
    }

    @Test
    public void bufferBarSendsTheBackOffsetAndFollowsThePlaybackData() throws Exception {
        main = AppDriver.startApp();
        final View play = content().findViewById(R.id.play);
        SeekBar buffer = (SeekBar) content().findViewById(R.id.buffer);
        TextView bufferTime = (TextView) content().findViewById(R.id.bufferTime);
        play.performClick();
        assertTrue(AppDriver.waitFor(() -> shows(play, true), 5000));
        // Playback starts at live, so the buffer bar is at its maximum.
        assertEquals(buffer.getMax(), buffer.getProgress());

        // 25 steps of 1 % back from live, of the 10 s history: 2.5 s.
        for (int i = 0; i < 25; i++) {
            buffer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        AppDriver.idle();
        MultiRadioService service = AppDriver.service(MultiRadioService.class);
        // The handler holds the offset in milliseconds, and the same value travels in the playback
        // data broadcast as backMills.
        assertEquals(2500, service.getRadioPlayerHandler().getHistoryBackOffsetMs());
        RadioPlayerHandler.RadioPlaybackData data = (RadioPlayerHandler.RadioPlaybackData)
                lastBroadcast(".EVENT_RADIO_PLAYBACK_DATA").getSerializableExtra(RadioPlayerHandler.FIELD_RADIO_PLAYBACK_DATA);
        assertEquals(2500, data.backMills);

        // A new screen is given the offset by the service's playback data.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.idle();
        buffer = (SeekBar) content().findViewById(R.id.buffer);
        bufferTime = (TextView) content().findViewById(R.id.bufferTime);
        // The new screen sets the bar from the service's data: 25 steps back from the end gives
        // 75. The 2500 ms offset is shown as -0:02, with the half second dropped.
        assertEquals(75, buffer.getProgress());
        assertEquals("-0:02", bufferTime.getText().toString());
    }

    @Test
    public void volumeBarReachesTheAudioHandlerAndComesBack() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A fifth of the maximum (integer division) is set before the app starts, so the screen
        // must show the device volume. With a maximum of 15 that is 3, shown as 100 * 3 / 15 = 20.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 5, 0);
        main = AppDriver.startApp();
        SeekBar volume = (SeekBar) content().findViewById(R.id.volume);
        assertEquals("the device volume is shown", 100 * (max / 5) / max, volume.getProgress());

        // Presses right until the bar reaches 50, capped at 100 presses so the loop ends even if
        // the bar never gets there.
        for (int i = 0; i < 100 && volume.getProgress() < 50; i++) {
            volume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        AppDriver.idle();
        // The bar's 50 % becomes half of the maximum, truncated. A maximum of 15 gives 7.
        assertEquals((int) (max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The system stores the new volume in its settings, which the AudioHandler observes.
        int sent = broadcasts().size();
        // Notifies the observer of the music volume setting as if the system had written it, and
        // the volume handler answers with an EVENT_AUDIO_VOLUME broadcast.
        systemVolumeSettingChanged();
        Intent event = lastBroadcast(".EVENT_AUDIO_VOLUME");
        // The event must have been sent after the count taken just before the notification.
        assertTrue(broadcasts().indexOf(event) >= sent);
        // The broadcast volume is the device level as a fraction of the maximum, for example 7 /
        // 15. It is flagged as changed from the app.
        assertEquals((int) (max * 0.5f) / (float) max, event.getFloatExtra("com.zenbenex.radiostreaming.FIELD_AUDIO_VOLUME", -1), 0.001);
        assertTrue(event.getBooleanExtra("com.zenbenex.radiostreaming.FIELD_AUDIO_CHANGING_FROM_APP", false));
        // Because the change came from the bar, the bar keeps 50 instead of being set from the
        // truncated device level.
        assertEquals("a change from the bar itself leaves it", 50, volume.getProgress());

        // The volume keys of the device move the bar.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        systemVolumeSettingChanged();
        // A change made outside the app moves the bar, so the full device volume shows as 100.
        assertEquals(100, volume.getProgress());
    }

    @Test
    public void favouriteIsStoredAndShownAndTheOptionsStartTheirScreens() throws Exception {
        // Registers the YouTube package with the shadow package manager before the app starts, so
        // the app finds it installed.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youtube);
        main = AppDriver.startApp();
        View favorite = content().findViewById(R.id.favorite);
        // The favourite button's checked state is read from its drawable state, and it starts
        // unchecked.
        assertFalse(checked(favorite));

        favorite.performClick();
        AppDriver.idle();
        assertTrue(checked(favorite));
        // The click stores channel 1 as a favourite in the repository, and a freshly built screen
        // shows it checked from there.
        assertTrue(AppChannelRepository.getInstance(app).isChannelFavorite(1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.idle();
        assertTrue("checked after a restart of the screen", checked(content().findViewById(R.id.favorite)));

        content().findViewById(R.id.share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        // Share opens a chooser wrapping a send intent. Its text is the app name, a newline and
        // the site page on the server.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MultiRadio\n" + AppDriver.server.baseUrl() + "site.html", send.getStringExtra(Intent.EXTRA_TEXT));

        // The searches look for the stream title, known once playing.
        content().findViewById(R.id.play).performClick();
        final TextView title = (TextView) content().findViewById(R.id.title);
        assertTrue(AppDriver.waitFor(() -> title.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, options().findViewById(R.id.find_in_google).getVisibility());
        // Undoes the display form of the title: the dash line becomes " - " again, which is the
        // text both searches send.
        String streamTitle = title.getText().toString().replace("\n\u2014\n", " - ");
        options().findViewById(R.id.find_in_google).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals(streamTitle, web.getStringExtra(SearchManager.QUERY));
        options().findViewById(R.id.find_on_youtube).performClick();
        Intent youtubeSearch = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, youtubeSearch.getAction());
        // The YouTube search is an ACTION_SEARCH aimed at the YouTube package, with the title in
        // its query extra.
        assertEquals("com.google.android.youtube", youtubeSearch.getPackage());
        assertEquals(streamTitle, youtubeSearch.getStringExtra("query"));

        options().findViewById(R.id.alarm).performClick();
        Intent alarm = shadowOf(main).getNextStartedActivity();
        // The alarm option opens SubActivity, naming SectionAlarmFragment in the container_data
        // extra.
        assertEquals(SubActivity.class.getName(), alarm.getComponent().getClassName());
        SubActivity.ActivityFragmentInfo section = (SubActivity.ActivityFragmentInfo) alarm.getSerializableExtra("container_data");
        assertEquals(SectionAlarmFragment.class.getName(), section.fragmentClassName);
    }

    // ---- the screen

    private Fragment container() {
        // The radio screen's fragment. The content and options fragments sit in its child fragment
        // manager.
        return main.getSupportFragmentManager().findFragmentByTag("radio_fragment");
    }

    private View content() {
        // The content is nested twice under the same player_content tag: the outer fragment's own
        // child manager holds the inner one, whose view has the controls.
        Fragment wrapper = container().getChildFragmentManager().findFragmentByTag("player_content");
        return wrapper.getChildFragmentManager().findFragmentByTag("player_content").getView();
    }

    private View options() {
        // The options fragment sits beside the outer content fragment in the container's child
        // manager.
        return container().getChildFragmentManager().findFragmentByTag("player_options").getView();
    }

    /**
     * True when state_checked is among the view's drawable states. The play, favourite and shuffle
     * buttons are all read this way.
     */
    static boolean checked(View view) {
        for (int state : view.getDrawableState()) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }

    /** The play button shows a status the service reported: PLAY (checked) or STOP, no request pending. */
    public static boolean shows(View play, boolean playing) {
        return checked(play) == playing && !play.isSelected();
    }

    /** The display's part: draws the screen frame by frame while the clock moves on, so animations run. */
    private void showFrames(int ms) {
        View screen = main.getWindow().getDecorView();
        // The canvas matches the decor view's size. Each pass draws once, then moves the main
        // looper 20 ms, so 500 ms gives 25 frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 20) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Takes the top layer of a cross-fade, the image being faded in. Returns null while the
     * drawable is not yet a bitmap.
     */
    private static Bitmap logoBitmap(ImageView logo) {
        Drawable drawable = logo.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable transition = (TransitionDrawable) drawable;
            drawable = transition.getDrawable(transition.getNumberOfLayers() - 1);
        }
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private void systemVolumeSettingChanged() throws Exception {
        // The setting's URI is the system settings URI with the music volume setting name
        // appended. Idling lets the observer and its broadcast run before the caller checks.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(Settings.System.CONTENT_URI, "volume_music_speaker"), null);
        AppDriver.idle();
    }

    // ---- what the service broadcast

    private Intent lastBroadcast(String event) {
        // Keeps overwriting, so the result is the last matching intent, or null when none matches.
        Intent last = null;
        for (Intent intent : broadcasts()) {
            // Matched by suffix, because the event name is only the end of the full action.
            if (intent.getAction() != null && intent.getAction().endsWith(event)) {
                last = intent;
            }
        }
        return last;
    }

    /** Whether a stream title came from the given stream since the given number of broadcasts. */
    private boolean radioInfoSince(int from, String stream) {
        List<Intent> intents = broadcasts();
        // Starts at the given index. Broadcasts are only ever added, so an index taken earlier
        // stays within the list.
        for (Intent intent : intents.subList(from, intents.size())) {
            if (intent.getAction() != null && intent.getAction().endsWith(".EVENT_RADIO_INFO")
                    && ((RadioStreamData) intent.getSerializableExtra(RadioPlayerHandler.FIELD_RADIO_STREAM_DATA)).link.endsWith(stream)) {
                return true;
            }
        }
        return false;
    }

    private List<RadioPlayerHandler.RadioPlaybackStatus> statuses(int from) {
        List<Intent> intents = broadcasts();
        List<RadioPlayerHandler.RadioPlaybackStatus> statuses = new ArrayList<>();
        for (Intent intent : intents.subList(from, intents.size())) {
            if (intent.getAction() != null && intent.getAction().endsWith(".EVENT_PLAYBACK_STATUS")) {
                // Statuses are returned in broadcast order, so the first and last entries are the
                // first and last status sent since the index.
                statuses.add((RadioPlayerHandler.RadioPlaybackStatus) intent.getSerializableExtra(RadioPlayerHandler.FIELD_PLAYBACK_STATUS));
            }
        }
        return statuses;
    }

    /** A copy of the broadcasts sent so far: the players' threads add to the list while it is read. */
    private List<Intent> broadcasts() {
        List<Intent> intents = new ArrayList<>();
        for (Object intent : shadowOf(app).getBroadcastIntents().toArray()) {
            // Entries that are null or have no action are dropped, so callers never see them.
            if (intent != null && ((Intent) intent).getAction() != null) {
                intents.add((Intent) intent);
            }
        }
        return intents;
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, so the caller must have waited for at least one status.
        return list.get(list.size() - 1);
    }
}
