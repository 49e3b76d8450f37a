/*
 * Checks the custom widgets inside the app's real screens: the repeat and shuffle buttons of the
 * track player, the auto-advancing slides of the premium dialog, and the title and value rows of
 * the alarm screen. Each test starts the app against the server started once for the class and
 * opens the screen through the app's own entry points. A SubActivity is built from the intent
 * MainActivity started, and the main looper is idled so posted work finishes before the checks.
 */
package com.zenbenex.multiradio.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.multiradio.R;
import com.zenbenex.filteredview.CheckableImageView;
import com.zenbenex.filteredview.MultiCheckableImageView;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.fragments.player.container.PlayerTracksContainerFragment;
import com.zenbenex.multiradio.fragments.premium.PremiumDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22: the library widgets as the app's screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryWidgetsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** The track player as the tracks section's expand item opens it. */
    private static SubActivity openTrackPlayer(MainActivity main) throws Exception {
        // startSubActivity only records the intent on main's shadow. The SubActivity is then built
        // from getNextStartedActivity and set up, because Robolectric does not launch started
        // activities on its own.
        SubActivity.startSubActivity(main, PlayerTracksContainerFragment.class.getName(), "track_player", null,
                R.string.section_player, R.drawable.ic_menu_tracks);
        SubActivity player = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppDriver.idle();
        return player;
    }

    @Test
    public void repeatButtonHasThreeStatesKeptByTheService() throws Exception {
        MainActivity main = AppDriver.startApp();
        SubActivity player = openTrackPlayer(main);
        MultiCheckableImageView repeat = (MultiCheckableImageView) player.findViewById(R.id.repeat);
        // The drawable level shows the repeat mode: 0 at first, then 1 and 2 after successive
        // clicks.
        assertEquals(0, repeat.getDrawable().getLevel());
        repeat.performClick();
        // The level is read after idling, so the check covers the state as it comes back after the
        // click, not only the view's own change.
        AppDriver.idle();
        assertEquals(1, repeat.getDrawable().getLevel());
        repeat.performClick();
        AppDriver.idle();
        assertEquals(2, repeat.getDrawable().getLevel());

        // A player opened later shows the mode the service now holds, and the third click wraps.
        MultiCheckableImageView reopened = (MultiCheckableImageView) openTrackPlayer(main).findViewById(R.id.repeat);
        assertEquals(2, reopened.getDrawable().getLevel());
        reopened.performClick();
        AppDriver.idle();
        // From level 2 the click wraps to 0, so the modes cycle through three values.
        assertEquals(0, reopened.getDrawable().getLevel());

        // The shuffle button has no click listener: its own click checks it and picks the image.
        CheckableImageView shuffle = (CheckableImageView) player.findViewById(R.id.shuffle);
        // getCurrent returns the drawable chosen for the current state, so getting a different
        // instance after the click shows that checking the view changed its image.
        Drawable off = shuffle.getDrawable().getCurrent();
        shuffle.performClick();
        assertNotSame(off, shuffle.getDrawable().getCurrent());
    }

    @Test
    public void premiumSlidesAdvanceUntilTouched() throws Exception {
        MainActivity main = AppDriver.startApp();
        new PremiumDialog().show(main.getSupportFragmentManager(), "premium");
        // The idle completes the fragment transaction, so findFragmentByTag below finds the
        // dialog.
        AppDriver.idle();
        PremiumDialog dialog = (PremiumDialog) main.getSupportFragmentManager().findFragmentByTag("premium");
        SlideView slides = (SlideView) dialog.getView().findViewById(R.id.slideView);
        ViewPager pager = (ViewPager) slides.findViewById(R.id.viewPager);
        RadioGroup indicator = (RadioGroup) slides.findViewById(R.id.indicatorGroup);
        // There are five slides and five indicator buttons, and the checked button's id equals the
        // slide index, starting at 0.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, indicator.getChildCount());
        assertEquals(0, indicator.getCheckedRadioButtonId());

        // After 2 s of looper time the slides have moved on to slide 1, and the indicator follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, indicator.getCheckedRadioButtonId());

        // The smooth scroll runs on draw (computeScroll), which the host does not run by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        pager.computeScroll();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, are a touch on the pager. Afterwards, 4
        // s of looper time, twice the 2 s that moved it before, still leave it on slide 1, so the
        // touch stopped the advance.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void choseViewRowsShowTitleAndValue() throws Exception {
        MainActivity main = AppDriver.startApp();
        // The alarm button starts a SubActivity by intent, which is built here the same way as the
        // track player.
        main.findViewById(R.id.alarm).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        SubActivity alarm = Robolectric.buildActivity(SubActivity.class, started).setup().get();
        AppDriver.idle();
        ChoseView time = (ChoseView) alarm.findViewById(R.id.time);
        assertEquals(alarm.getString(R.string.label_time), ((TextView) time.findViewById(R.id.title)).getText().toString());
        // The value must look like a clock: one or more hour digits, a colon, two minute digits,
        // then anything, such as an AM/PM suffix.
        assertTrue(time.getChoseText().toString().matches("\\d+:\\d\\d.*"));
        ChoseView days = (ChoseView) alarm.findViewById(R.id.days);
        assertEquals(alarm.getString(R.string.label_repeat), ((TextView) days.findViewById(R.id.title)).getText().toString());
    }
}
