/*
 * Tests the track player screen opened from My records. Records.install runs before each test,
 * three recordings are added, and the app is started. A row in the records list is tapped, and the
 * SubActivity is built from the intent that the tap started. Controls and the track list are
 * reached through fragments tagged track_player, player_content and player_list. Every action is
 * followed by AppDriver.idle so the player's work and the views' updates finish before checks.
 * Records.isPlaying and Records.player report on the current shadow MediaPlayer, whose state,
 * position and completion the assertions read.
 */
package com.zenbenex.multiradio.fragments.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.Records;
import com.zenbenex.multiradio.ShadowRecordRetriever;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.fragments.sectiontracks.TracksDriver;
import com.zenbenex.radiostreaming.utils.TimeFormater;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the track player screen drives TrackPlayerHandler and shows its state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordRetriever.class)
public class TrackPlayerJobTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before any test builds the app.
        AppDriver.startServer();
    }

    @Before
    public void records() {
        // Runs before each test, ahead of the Records.add calls that startWithRecords and the
        // tests make.
        Records.install();
    }

    /** Length of each recording, in ms. */
    static final int LENGTH = 5000;

    /** Three recordings, the newest with a cover; the list shows them newest first. */
    static MainActivity startWithRecords() throws Exception {
        // Timestamps 30, 20 and 10 seconds before now fix the order: third.m4a is row 0,
        // second.mp3 row 1 and first.mp3 row 2.
        long now = System.currentTimeMillis();
        Records.add("first.mp3", "First", "Artist 1", "Station", LENGTH, now - 30000, null);
        Records.add("second.mp3", "Second", "Artist 2", "Station", LENGTH, now - 20000, null);
        // Only the newest recording carries a picture, so only it has an embedded cover to show.
        Records.add("third.m4a", "Third", "Artist 3", "Station", LENGTH, now - 10000, Records.picture(0x00ff00));
        return AppDriver.startApp();
    }

    /** Taps the row of My records at the position and opens the track player it starts. */
    static ActivityController<SubActivity> playFromMyRecords(MainActivity main, int position) throws Exception {
        // The tap starts the player activity rather than showing it. The started intent is taken
        // from the shadow and built through setup so the player screen's lifecycle runs.
        ListView records = TracksDriver.list(TracksDriver.openMyRecords(main));
        records.performItemClick(records.getChildAt(position), position, records.getItemIdAtPosition(position));
        AppDriver.idle();
        Intent player = shadowOf(main).getNextStartedActivity();
        ActivityController<SubActivity> sub = Robolectric.buildActivity(SubActivity.class, player).setup();
        AppDriver.idle();
        return sub;
    }

    static Fragment content(SubActivity sub, String tag) {
        Fragment container = sub.getSupportFragmentManager().findFragmentByTag("track_player");
        Fragment tracks = container.getChildFragmentManager().findFragmentByTag("player_content");
        // The controls and the track list are both children of the player_content fragment inside
        // track_player, each under its own tag.
        return tracks.getChildFragmentManager().findFragmentByTag(tag);
    }

    static boolean checked(View view) {
        for (int state : view.getDrawableState()) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }

    static void press(View view, int keyCode) throws Exception {
        // Calls onKeyDown on the view directly instead of dispatching the event, then idles so the
        // resulting seek or volume change completes.
        view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        AppDriver.idle();
    }

    static void click(View view) throws Exception {
        view.performClick();
        AppDriver.idle();
    }

    static String title(View controls) {
        return ((TextView) controls.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void trackPlayerControlsTheTracks() throws Exception {
        MainActivity main = startWithRecords();
        ActivityController<SubActivity> sub = playFromMyRecords(main, 0);
        View controls = content(sub.get(), "player_content").getView();
        final ListView tracks = ((PlayerTrackListFragment) content(sub.get(), "player_list")).getListView();
        // Waits up to three seconds for the list to fill. The result is checked by the row count
        // assertion below.
        AppDriver.waitFor(() -> tracks.getChildCount() == 3, 3000);

        // the playing track: title, embedded cover, checked in the list, play button on
        assertTrue(Records.isPlaying("third.m4a"));
        assertTrue(title(controls), title(controls).contains("Artist 3") && title(controls).contains("Third"));
        Drawable logo = ((ImageView) controls.findViewById(R.id.logo)).getDrawable();
        // A cover arrives as a cross-fade whose second layer is the cover bitmap.
        assertTrue(logo instanceof TransitionDrawable && ((TransitionDrawable) logo).getDrawable(1) instanceof BitmapDrawable);
        assertEquals(3, tracks.getChildCount());
        assertTrue(tracks.isItemChecked(0));
        View play = controls.findViewById(R.id.play);
        assertTrue(checked(play));

        // next and previous
        click(controls.findViewById(R.id.next));
        assertTrue(Records.isPlaying("second.mp3"));
        assertTrue(title(controls).contains("Second"));
        assertTrue(tracks.isItemChecked(1));
        click(controls.findViewById(R.id.back));
        assertTrue(Records.isPlaying("third.m4a"));
        assertTrue(tracks.isItemChecked(0));
        // a new cover fades in from the one shown, without keeping the earlier fades
        logo = ((ImageView) controls.findViewById(R.id.logo)).getDrawable();
        // After back, the new fade starts from the image shown, not from the previous fade, so
        // fades do not nest one inside another.
        assertFalse(((TransitionDrawable) logo).getDrawable(0) instanceof TransitionDrawable);

        // a row of the track list plays its track
        tracks.performItemClick(tracks.getChildAt(2), 2, tracks.getItemIdAtPosition(2));
        AppDriver.idle();
        assertTrue(Records.isPlaying("first.mp3"));
        assertTrue(tracks.isItemChecked(2));

        // pause and play
        click(play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, Records.player().getState());
        assertFalse(checked(play));
        click(play);
        assertTrue(Records.isPlaying("first.mp3"));
        assertTrue(checked(play));

        // seek while paused: the track resumes at that share of its length
        click(play);
        SeekBar buffer = (SeekBar) controls.findViewById(R.id.buffer);
        for (int i = 0; i < 20; i++) {
            press(buffer, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(20, buffer.getProgress());
        assertTrue(Records.isPlaying("first.mp3"));
        assertEquals(LENGTH * buffer.getProgress() / buffer.getMax(), Records.player().getCurrentPositionRaw(), 100);
        // the position goes left of the bar, the length right of it
        assertEquals(TimeFormater.millisecondsToTimeString(LENGTH), ((TextView) controls.findViewById(R.id.radioName)).getText().toString());
        assertEquals(TimeFormater.millisecondsToTimeString(LENGTH * buffer.getProgress() / buffer.getMax()), ((TextView) controls.findViewById(R.id.bufferTime)).getText().toString());

        // volume
        SeekBar volume = (SeekBar) controls.findViewById(R.id.volume);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        for (int i = 0; i < 10; i++) {
            press(volume, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The device volume is the bar's fraction of the stream maximum, truncated to an int.
        assertEquals((int) (max * volume.getProgress() / (float) volume.getMax()), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > before);

        // repeat and shuffle reach the service: a new player screen shows them
        ImageView repeat = (ImageView) controls.findViewById(R.id.repeat);
        click(repeat);
        click(controls.findViewById(R.id.shuffle));
        // The screen is torn down and built again from the same intent. The repeat level, shuffle
        // state and title must come back from the service: level 1 after one click, shuffle
        // checked, and First still playing.
        sub.pause().stop().destroy();
        ActivityController<SubActivity> again = Robolectric.buildActivity(SubActivity.class, sub.getIntent()).setup();
        AppDriver.idle();
        View newControls = content(again.get(), "player_content").getView();
        assertEquals(1, ((ImageView) newControls.findViewById(R.id.repeat)).getDrawable().getLevel());
        assertTrue(checked(newControls.findViewById(R.id.shuffle)));
        assertTrue(title(newControls).contains("First"));
    }

    /** Lets the playing track run to its end. */
    static void finishTrack() throws Exception {
        // Runs the main looper 100 ms past the track's length, so the shadow player reaches
        // completion and the handler's choice of what follows has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 100));
        AppDriver.idle();
    }

    @Test
    public void repeatStatesDecideWhatFollowsTheTrack() throws Exception {
        MainActivity main = startWithRecords();
        // Row 2 is first.mp3, the last track of the list, so its end tests what each repeat state
        // does after the last track.
        ActivityController<SubActivity> sub = playFromMyRecords(main, 2);
        View controls = content(sub.get(), "player_content").getView();
        final ListView tracks = ((PlayerTrackListFragment) content(sub.get(), "player_list")).getListView();
        AppDriver.waitFor(() -> tracks.getChildCount() == 3, 3000);
        ImageView repeat = (ImageView) controls.findViewById(R.id.repeat);
        assertTrue(Records.isPlaying("first.mp3"));

        // state 0, play the list: it ends after its last track
        finishTrack();
        assertFalse(Records.player().isReallyPlaying());
        assertFalse(checked(controls.findViewById(R.id.play)));

        // state 1, repeat the list: the first track follows the last
        click(repeat);
        tracks.performItemClick(tracks.getChildAt(2), 2, tracks.getItemIdAtPosition(2));
        AppDriver.idle();
        assertTrue(Records.isPlaying("first.mp3"));
        finishTrack();
        assertTrue(Records.isPlaying("third.m4a"));
        assertTrue(tracks.isItemChecked(0));

        // state 2, repeat one track: the track starts again
        click(repeat);
        // Kept to show that repeating one track starts a new player instance rather than reusing
        // the ended one.
        ShadowMediaPlayer ended = Records.player();
        finishTrack();
        assertTrue(Records.isPlaying("third.m4a"));
        assertNotSame(ended, Records.player());

        // and back to state 0
        click(repeat);
        // A third click returns to level 0, so the repeat button cycles through three states.
        assertEquals(0, repeat.getDrawable().getLevel());
    }

    @Test
    public void trackThatCannotBeOpenedStopsPlaybackAndNothingPlays() throws Exception {
        // The newest recording holds audio the player cannot open (corrupt).
        Records.add("bad.mp3", "Bad", "Artist 0", "Station", LENGTH, System.currentTimeMillis(), null);
        // Registers an IOException for the data source record:bad.mp3, so preparing that track
        // fails.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource("record:bad.mp3"), new java.io.IOException("Prepare failed"));
        ActivityController<SubActivity> sub = playFromMyRecords(startWithRecords(), 1);
        View controls = content(sub.get(), "player_content").getView();
        final ListView tracks = ((PlayerTrackListFragment) content(sub.get(), "player_list")).getListView();
        AppDriver.waitFor(() -> tracks.getChildCount() == 4, 3000);
        assertTrue(Records.isPlaying("third.m4a"));

        // Row 0 is the bad track: the failed prepare leaves nothing playing and the play button
        // unchecked.
        tracks.performItemClick(tracks.getChildAt(0), 0, tracks.getItemIdAtPosition(0));
        AppDriver.idle();
        assertFalse(Records.player().isReallyPlaying());
        assertFalse(checked(controls.findViewById(R.id.play)));
    }
}
