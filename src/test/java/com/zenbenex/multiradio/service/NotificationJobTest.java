/*
 * Drives playback through Robolectric and checks the notification the service posts under
 * NotificationHandler.NOTIFICATION_ID. The static helpers read that notification from the shadowed
 * NotificationManager, pull out its text, drawn content, button icons and intents, and fire its
 * actions or its content intent the way the system would. After each action they idle the app, so
 * the service's repost lands before the next assertion. The track test plays two records added
 * through Records and moves between them with the buttons. The radio test plays a station from the
 * server started once for the class, then starts recording.
 */
package com.zenbenex.multiradio.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.Records;
import com.zenbenex.multiradio.ShadowRecordRetriever;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.fragments.player.container.PlayerRadioContainerFragment;
import com.zenbenex.multiradio.fragments.sectiontracks.SectionTracksFragment;
import com.zenbenex.multiradio.fragments.sectiontracks.TracksDriver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the service's notification while tracks or the radio play. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordRetriever.class)
// The radio test ends while recording: it runs last, so no test of this JVM finds its recording.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotificationJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /**
     * Runs before every test, so each test has Records installed before it adds tracks or starts
     * the app.
     */
    @Before
    public void records() {
        Records.install();
    }

    static Notification notification() {
        // The result is null while nothing is posted under the id, which is why the radio test's
        // wait condition checks for null first.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID);
    }

    static String text(Notification notification) {
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // Null when the notification has no EXTRA_TEXT, so comparing it with an expected string
        // fails the assertion instead of throwing.
        return text == null ? null : text.toString();
    }

    /** The texts of the notification as the system draws it. */
    static List<String> drawn(Notification notification) {
        Context app = RuntimeEnvironment.getApplication();
        List<String> texts = new ArrayList<>();
        // recoverBuilder rebuilds a builder from the posted notification, and
        // createContentView().apply inflates the view the system would draw. A text that is only
        // in the extras and not in that view is therefore not collected.
        AppDriver.collectTexts(Notification.Builder.recoverBuilder(app, notification).createContentView().apply(app, null), texts);
        return texts;
    }

    /** The icons of the notification's buttons. */
    static int[] buttons(Notification notification) {
        // There is one entry per action, in the order the service added them. Each icon is read as
        // a resource id, so the index of an entry is the button's position.
        int[] icons = new int[notification.actions.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = notification.actions[i].getIcon().getResId();
        }
        return icons;
    }

    /** Taps a button of the notification, as the system does: its intent goes to the service. */
    static void press(int button) throws Exception {
        // Sending the PendingIntent delivers its intent to the service, and the idle lets the
        // service handle it and repost before the caller reads the notification again.
        notification().actions[button].actionIntent.send();
        AppDriver.idle();
    }

    /** Taps the notification itself: the activity it names opens with its intent. */
    static MainActivity tap() throws Exception {
        // The content PendingIntent may hold a stack of intents; the last one is the activity that
        // opens, so MainActivity is built from it.
        Intent[] stack = shadowOf(notification().contentIntent).getSavedIntents();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, stack[stack.length - 1]).setup().get();
        AppDriver.idle();
        return opened;
    }

    @Test
    public void playingTrackShowsInTheNotificationThatControlsIt() throws Exception {
        long now = System.currentTimeMillis();
        // The click on row 1 below is expected to play one.mp3, so the dates given to the two
        // records decide which row that is.
        Records.add("one.mp3", "One", "Artist 1", "Station", 5000, now - 20000, Records.picture(0x0000ff));
        Records.add("two.mp3", "Two", "Artist 2", "Station", 5000, now - 10000, null);
        MainActivity main = AppDriver.startApp();
        ListView list = TracksDriver.list(TracksDriver.openMyRecords(main));
        // Row 1's control starts one.mp3, which all the first assertions expect.
        list.getChildAt(1).findViewById(R.id.pause).performClick();
        AppDriver.idle();

        Notification shown = notification();
        assertEquals(main.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist 1 - One", text(shown));
        assertNotNull("the track's cover", shown.getLargeIcon());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The three buttons are previous, pause and next, in that order. The presses below depend
        // on it: 2 is next, 0 is previous, and 1 is pause or play.
        assertEquals(R.drawable.ic_stat_prev, buttons(shown)[0]);
        assertEquals(R.drawable.ic_stat_pause, buttons(shown)[1]);
        assertEquals(R.drawable.ic_stat_next, buttons(shown)[2]);

        // Next moves from one.mp3 to two.mp3, whose record has no picture, so the large icon must
        // be cleared and not kept from the first track.
        press(2);
        assertTrue(Records.isPlaying("two.mp3"));
        assertEquals("Artist 2 - Two", text(notification()));
        assertNull("a track without cover", notification().getLargeIcon());
        press(0);
        assertTrue(Records.isPlaying("one.mp3"));
        assertEquals("Artist 1 - One", text(notification()));
        // Button 1 toggles: the first press pauses and turns its icon to play, the second resumes
        // the same track.
        press(1);
        assertFalse(Records.player().isReallyPlaying());
        assertEquals(R.drawable.ic_stat_play, buttons(notification())[1]);
        press(1);
        assertTrue(Records.isPlaying("one.mp3"));

        // While a track plays, tapping the notification opens the tracks section.
        MainActivity opened = tap();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SectionTracksFragment);
    }

    @Test
    public void radioNotificationShowsTheStationAndTheRecordingClock() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The notification text must be one of the titles listed in the server's data file, read
        // relative to the test run's working directory.
        List<String> titles = Files.readAllLines(Paths.get("stubs/server/data/titles.txt"));
        MainActivity main = AppDriver.startApp();
        // Right after start, the container holds the radio player, and its play button starts the
        // stream.
        View radio = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        radio.findViewById(R.id.play).performClick();
        // the stream's title and the station's logo
        assertTrue(AppDriver.waitFor(() -> notification() != null && titles.contains(text(notification()))
                && notification().getLargeIcon() != null, 5000));
        // While the radio plays there is a single button, so index 0 is the play/pause control.
        assertEquals(1, buttons(notification()).length);
        assertEquals(R.drawable.ic_stat_pause, buttons(notification())[0]);

        // its button stops and plays the radio
        press(0);
        // The radio changes state off the main thread, so each state is polled for up to 5 s
        // rather than checked after an idle.
        assertTrue(AppDriver.waitFor(() -> buttons(notification())[0] == R.drawable.ic_stat_play, 5000));
        press(0);
        assertTrue(AppDriver.waitFor(() -> buttons(notification())[0] == R.drawable.ic_stat_pause, 5000));

        // recording: REC with a clock running from the recording's start
        long before = System.currentTimeMillis();
        radio.findViewById(R.id.record).performClick();
        // String.valueOf turns a missing info text into "null", so the comparison is false instead
        // of throwing while the wait polls.
        assertTrue(AppDriver.waitFor(() -> "REC".equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_INFO_TEXT))), 5000));
        assertTrue(notification().extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertTrue(drawn(notification()).toString(), drawn(notification()).contains("REC"));
        // before was taken just ahead of the record click, so when must lie between it and now:
        // the clock counts from the start of the recording, not from the start of playback.
        assertTrue(notification().when >= before && notification().when <= System.currentTimeMillis());

        MainActivity opened = tap();
        // While the radio plays, tapping the notification opens the radio player container.
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlayerRadioContainerFragment);
    }
}
