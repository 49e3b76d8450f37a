/*
 * Robolectric tests of MainActivity's navigation drawer that act as a user does: tap the toolbar's
 * navigation button, run frames until the drawer settles, tap rows by item identifier and check
 * which fragment fills the container. The helpers walk the window's view tree: slider asserts
 * there is exactly one drawer slider, and drawer, rows, items and choose all build on it. Each
 * test starts the app through AppDriver against the server started once for the class.
 */
package com.zenbenex.multiradio.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.fragments.player.container.PlayerRadioContainerFragment;
import com.zenbenex.multiradio.fragments.sectionsettings.SectionSettings;
import com.zenbenex.multiradio.fragments.sectiontracks.SectionTracksFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the navigation drawer of MainActivity (MaterialDrawer, built in setupDrawer). */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs before any test so the API address is set before the first activity is built.
        AppDriver.startServer();
    }

    /**
     * The host's display: advances the clock a frame at a time and draws the window, which runs the
     * drawer's slide, until the drawer is open (or closed) and still, for at most a second.
     */
    static void slide(Activity activity, boolean open) {
        // A 10x10 target keeps each draw cheap; its pixels are never read.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // 32 steps of 32 ms cover the one-second cap; on timeout it returns quietly and the
        // caller's assertion reports the failure.
        for (int t = 0; t < 1000; t += 32) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
            DrawerLayout drawer = drawer(activity);
            // Checks start only at the third frame (t = 64), so the state before the slide has
            // begun cannot end the loop early; closing waits on isDrawerVisible, which stays true
            // until the drawer is fully off screen.
            if (t >= 64 && (open ? drawer.isDrawerOpen(GravityCompat.START) : !drawer.isDrawerVisible(GravityCompat.START))) {
                return;
            }
        }
    }

    static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        // isShown also requires every ancestor to be visible, so views under a hidden parent are
        // skipped.
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The drawer's slider: setupDrawer builds one drawer and moves it to each later toolbar. */
    static View slider(Activity activity) {
        List<View> sliders = new ArrayList<>();
        sliders(activity.getWindow().getDecorView(), sliders);
        // Fails the test if more than one slider is in the window, or none.
        assertEquals(1, sliders.size());
        return sliders.get(0);
    }

    private static void sliders(View view, List<View> found) {
        // Matched by id anywhere in the window, not only under a toolbar.
        if (view.getId() == R.id.material_drawer_slider_layout) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sliders(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    static DrawerLayout drawer(Activity activity) {
        // The slider's direct parent is taken as the DrawerLayout; the cast fails otherwise.
        return (DrawerLayout) slider(activity).getParent();
    }

    /** Taps the toolbar's drawer button and lets the drawer slide open. */
    static void openDrawer(Activity activity) throws Exception {
        for (Toolbar toolbar : views(activity.getWindow().getDecorView(), Toolbar.class, new ArrayList<Toolbar>())) {
            // The first shown toolbar with a navigation icon is used, and its first shown
            // ImageButton is clicked as the navigation button; get(0) throws if it has none.
            if (toolbar.getNavigationIcon() != null) {
                views(toolbar, ImageButton.class, new ArrayList<ImageButton>()).get(0).performClick();
                break;
            }
        }
        slide(activity, true);
        assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));
    }

    /** The drawer's rows in order (list items, then sticky items); a row's view id is its item's identifier. */
    static List<View> rows(Activity activity) {
        List<View> rows = new ArrayList<>();
        for (TextView name : views(slider(activity), TextView.class, new ArrayList<TextView>())) {
            // Each row is found through its name label, which sits two levels below the row view.
            if (name.getId() == R.id.material_drawer_name) {
                rows.add((View) name.getParent().getParent());
            }
        }
        return rows;
    }

    static List<Integer> items(Activity activity) {
        List<Integer> ids = new ArrayList<>();
        for (View row : rows(activity)) {
            ids.add(row.getId());
        }
        return ids;
    }

    /** Opens the drawer, taps the row with this identifier and lets the drawer close. */
    static void choose(Activity activity, int identifier) throws Exception {
        if (!drawer(activity).isDrawerOpen(GravityCompat.START)) {
            openDrawer(activity);
        }
        for (View row : rows(activity)) {
            // Every row with the identifier is clicked; with no match nothing is clicked, the
            // drawer stays open and the assertion below fails.
            if (row.getId() == identifier) {
                row.performClick();
            }
        }
        slide(activity, false);
        // Runs the fragment transactions and service starts the click set off before the section
        // is checked.
        AppDriver.idle();
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
    }

    static Object section(MainActivity main) {
        // The section is whatever fragment currently fills R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void chosenSectionShowsWhenDrawerCloses() throws Exception {
        MainActivity main = AppDriver.startApp();
        assertTrue(section(main) instanceof PlayerRadioContainerFragment);
        openDrawer(main);
        // Radio, My records, Alarm clock, Go to site (the station has a site), Settings; then Exit.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), items(main));

        // choose reopens the drawer each time, since the previous choice left it closed.
        choose(main, 2);
        assertTrue(section(main) instanceof SectionTracksFragment);
        // The action bar title must follow the chosen section too.
        assertEquals(main.getString(R.string.section_tracks), main.getSupportActionBar().getTitle());
        choose(main, 5);
        assertTrue(section(main) instanceof SectionSettings);
        assertEquals(main.getString(R.string.section_settings), main.getSupportActionBar().getTitle());
        choose(main, 1);
        assertTrue(section(main) instanceof PlayerRadioContainerFragment);
    }

    @Test
    public void chosenSectionStaysWhenTheScreenTurns() throws Exception {
        // A fresh MainActivity is built from the app's intent, because recreate needs an
        // ActivityController, which startApp does not return.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppDriver.startApp().getIntent()).setup();
        AppDriver.idle();
        choose(main.get(), 2);
        // recreate destroys and rebuilds the activity as a rotation does, so the chosen section
        // must come back from saved state.
        main.recreate();
        AppDriver.idle();
        assertTrue(section(main.get()) instanceof SectionTracksFragment);
    }

    @Test
    public void goToSiteOpensTheStationSiteAndIsShownOnlyWithASite() throws Exception {
        MainActivity main = AppDriver.startApp();
        // Clears activities started so far, so the next one read is the intent for the site.
        shadowOf(main).clearNextStartedActivities();
        choose(main, 4);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The site address is taken from the server's base URL.
        assertEquals(AppDriver.server.baseUrl() + "site.html", view.getDataString());
        assertTrue(section(main) instanceof PlayerRadioContainerFragment);

        // A station without a site: the drawer of the next main screen has no such row.
        MultiRadioApp.getInstance().getRadio().site = null;
        // The drawer is built during setup, so only an activity created after the change sees the
        // missing site.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        AppDriver.idle();
        openDrawer(next);
        assertEquals(Arrays.asList(1, 2, 3, 5, 6), items(next));
    }

    @Test
    public void exitStopsPlaybackClosesNotificationAndFinishes() throws Exception {
        final MainActivity main = AppDriver.startApp();
        final View play = main.findViewById(R.id.play);
        // Starts the radio as a user tap on play would.
        play.performClick();
        final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled for up to 5 s because playback starts off the main thread and reaches the screen
        // and the notification only through AppDriver.idle.
        assertTrue("radio plays with its notification", AppDriver.waitFor(() ->
                main.findViewById(R.id.buffer).isEnabled() && !shadowOf(notifications).getAllNotifications().isEmpty(), 5000));

        // Row 6 is Exit, the sticky item after Settings.
        choose(main, 6);
        assertTrue(main.isFinishing());
        // Checked right after choose returns, so the notification must be gone by the end of the
        // click and the idling that follows it.
        assertTrue("notification closed", shadowOf(notifications).getAllNotifications().isEmpty());
        // Stopping may lag behind the finish, so the buffer state is polled for up to 3 s.
        assertTrue("radio stopped", AppDriver.waitFor(() -> !main.findViewById(R.id.buffer).isEnabled(), 3000));
    }
}
