/*
 * Plays the station from MainActivity, then uses reflection to reach into the running
 * MultiRadioService for the Equalizer its AudioHandler made for the player's track. It then drives
 * the equalizer screen opened from the player's options drawer. The first test checks three
 * things: the switch enables the bands and the Equalizer, a tap on a band's seek bar sets a
 * positive level that is also saved in EqualizerInfo, and reset zeroes both. The second test saves
 * settings before playback and checks that the new session's Equalizer takes them.
 */
package com.zenbenex.multiradio.fragments;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radiostreaming.handlers.AudioHandler;
import com.zenbenex.radiostreaming.handlers.EqualizerInfo;
import com.zenbenex.radiostreaming.service.MultiService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: the equalizer opened from the player's options drawer while the station plays; its changes
 * reach the service, are saved and are applied to the Equalizer of the player's audio session.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void equalizerChangesReachThePlayingSession() throws Exception {
        MainActivity main = AppDriver.startApp();
        main.findViewById(R.id.play).performClick();
        // Playback starts asynchronously, so waiting for the Equalizer to exist means the service
        // and its audio session are up before the drawer opens.
        assertTrue(AppDriver.waitFor(() -> trackEqualizer() != null, 5000));

        main.findViewById(R.id.expand).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The slide runs on draw (computeScroll), which the host does not run by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(Gravity.RIGHT));
        View option = drawer.findViewById(R.id.equalizer);
        assertEquals(View.VISIBLE, option.getVisibility());
        option.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), started.getComponent().getClassName());
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, started).setup().get();
        AppDriver.idle();

        Equalizer equalizer = trackEqualizer();
        SwitchCompat enabled = (SwitchCompat) sub.findViewById(R.id.eqEnabled);
        ViewGroup bands = (ViewGroup) sub.findViewById(R.id.eqBands);
        // The screen builds one row per band the Equalizer reports.
        assertEquals(equalizer.getNumberOfBands(), bands.getChildCount());
        SeekBar band1 = (SeekBar) bands.getChildAt(1).findViewById(R.id.seekBar);
        assertTrue(enabled.isEnabled());
        // With no saved settings the switch is usable but off, so the band bars start disabled.
        assertFalse(enabled.isChecked());
        assertFalse(band1.isEnabled());

        enabled.performClick();
        AppDriver.idle();
        assertTrue(band1.isEnabled());
        assertTrue(equalizer.getEnabled());

        // The assertion expects a tap at 90% of the bar's width to give a positive level for band
        // 1.
        touch(band1, 0.9f);
        AppDriver.idle();
        short level = equalizer.getBandLevel((short) 1);
        assertTrue("band level " + level, level > 0);
        // Loading the settings back from the application shows the change was saved as well as
        // applied.
        EqualizerInfo saved = EqualizerInfo.loadEqualizerInfo(RuntimeEnvironment.getApplication());
        assertTrue(saved.enabled);
        assertEquals(level, saved.bandLevels[1]);

        sub.findViewById(R.id.eqReset).performClick();
        AppDriver.idle();
        assertEquals(0, equalizer.getBandLevel((short) 1));
        assertEquals(0, EqualizerInfo.loadEqualizerInfo(RuntimeEnvironment.getApplication()).bandLevels[1]);
    }

    @Test
    public void savedSettingsApplyToTheNextSession() throws Exception {
        EqualizerInfo saved = new EqualizerInfo();
        saved.enabled = true;
        // Three entries make index 2 exist, and -600 is a band level in the millibel units
        // Equalizer uses.
        saved.bandLevels = new short[]{0, 0, -600};
        saved.saveEqualizer(RuntimeEnvironment.getApplication());

        MainActivity main = AppDriver.startApp();
        main.findViewById(R.id.play).performClick();
        assertTrue(AppDriver.waitFor(() -> trackEqualizer() != null, 5000));
        Equalizer equalizer = trackEqualizer();
        assertTrue(equalizer.getEnabled());
        // The saved level is already in place when the new session's Equalizer is read, without
        // the equalizer screen being opened.
        assertEquals(-600, equalizer.getBandLevel((short) 2));
    }

    /** A tap on the seek bar at the given fraction of its width, as a finger gives it. */
    static void touch(SeekBar bar, float fraction) {
        // A width of zero would mean the bar was never laid out, and every tap would land at x =
        // 0.
        assertTrue(bar.getWidth() > 0);
        float x = bar.getWidth() * fraction;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap at x rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The Equalizer the service's AudioHandler made for the player's AudioTrack. */
    private static Equalizer trackEqualizer() throws Exception {
        // This returns null until the service runs, which the waitFor calls treat as "not yet".
        MultiRadioService service = AppDriver.service(MultiRadioService.class);
        if (service == null) {
            return null;
        }
        // The private fields are read from the classes that declare them, because getDeclaredField
        // does not search superclasses.
        Field handler = MultiService.class.getDeclaredField("audioHandler");
        handler.setAccessible(true);
        Field eq = AudioHandler.class.getDeclaredField("trackEq");
        eq.setAccessible(true);
        return (Equalizer) eq.get(handler.get(service));
    }
}
