/*
 * Places the home-screen widget on a shadowed AppWidgetManager and checks that its views follow
 * what the service plays and that taps on its buttons control playback. The provider sends updates
 * by ComponentName, and the HomeScreen shadow forwards them to every placed widget id, so
 * getViewFor returns the newest views. The helpers read texts, the cover bitmap's width and the
 * play/pause visibility from the inflated views. A view is tapped by sending the PendingIntent
 * bound to it. Native graphics mode lets bitmaps and text layouts be measured for real, which the
 * cover-width and ellipsis checks rely on.
 */
package com.zenbenex.multiradio.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.Records;
import com.zenbenex.multiradio.ShadowRecordRetriever;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.fragments.sectiontracks.TracksDriver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the home-screen widget follows what plays and controls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRecordRetriever.class, WidgetJobTest.HomeScreen.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobTest {

    /** The home screen's part: an update for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Routes the ComponentName form to the id-array form, so every widget that
            // getAppWidgetIds lists for the provider, including those made by createWidget,
            // receives the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Before
    public void records() {
        Records.install();
    }

    // Set by placeWidget. Every helper below reads it, so a test must place the widget first.
    private ShadowAppWidgetManager home;
    private int widget;

    /** The user puts the widget on the home screen. */
    private void placeWidget() {
        home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Placed after startApp and before playback starts, so the updates sent when playback
        // starts reach this widget.
        widget = home.createWidget(MultiRadioWidgetProvider.class, R.layout.widget);
    }

    private View view(int id) {
        return home.getViewFor(widget).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The widget laid out 360 dp wide, as a home screen shows it: the text of the view, when it shows whole. */
    private String wholeText(int id) {
        View shown = home.getViewFor(widget);
        // 360 dp is turned into pixels with the screen density, for example 720 px at density 2.0.
        // The width is exact and the height unspecified, and layout then sizes the views so each
        // TextView has a Layout to inspect.
        int width = (int) (360 * shown.getResources().getDisplayMetrics().density);
        shown.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        shown.layout(0, 0, width, shown.getMeasuredHeight());
        TextView text = (TextView) shown.findViewById(id);
        // getEllipsisCount(0) counts the characters cut from the first line only. Any cut makes
        // the result null, so a truncated name fails the assertion instead of matching.
        return text.getLayout().getEllipsisCount(0) == 0 ? text.getText().toString() : null;
    }

    private int coverWidth() {
        Drawable cover = ((ImageView) view(R.id.ivImage)).getDrawable();
        Bitmap bitmap = cover instanceof BitmapDrawable ? ((BitmapDrawable) cover).getBitmap() : null;
        // -1 when the image view holds no BitmapDrawable, so the callers' width comparisons fail
        // or pass without throwing.
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    private boolean showsPause() {
        // Playing shows pause and removes play entirely (GONE). Any other combination counts as
        // not playing.
        return view(R.id.btnPause).getVisibility() == View.VISIBLE && view(R.id.btnPlay).getVisibility() == View.GONE;
    }

    /** A tap on a view of the widget: the home screen sends the PendingIntent the widget bound to it. */
    private void tap(int id) throws Exception {
        // RemoteViews keeps the click PendingIntent as a view tag under a framework-internal id,
        // which is read by reflection because it is not public API.
        int pendingIntentTag = Class.forName("com.android.internal.R$id").getField("pending_intent_tag").getInt(null);
        ((PendingIntent) view(id).getTag(pendingIntentTag)).send();
        AppDriver.idle();
    }

    @Test
    public void widgetShowsThePlayingTrackAndControlsIt() throws Exception {
        long now = System.currentTimeMillis();
        Records.add("one.mp3", "One", "Artist 1", "Station one", 5000, now - 20000, Records.picture(0x0000ff));
        Records.add("two.mp3", "Two", "Artist 2", "Station two", 5000, now - 10000, null);
        MainActivity main = AppDriver.startApp();
        placeWidget();
        ListView list = TracksDriver.list(TracksDriver.openMyRecords(main));
        // Row 1 starts one.mp3, the track every first assertion expects.
        list.getChildAt(1).findViewById(R.id.pause).performClick();
        AppDriver.idle();

        assertEquals(main.getString(R.string.section_tracks), text(R.id.listName));
        assertEquals("Artist 1 - One", text(R.id.tvSongName));
        assertEquals("Station one", text(R.id.tvStationName));
        // Only the first record was added with a picture, and its bitmap is expected to be 4 px
        // wide; that width tells the track's cover apart from any default image.
        assertEquals("the track's cover", 4, coverWidth());
        assertTrue(showsPause());

        tap(R.id.btnNext);
        assertTrue(Records.isPlaying("two.mp3"));
        assertEquals("Artist 2 - Two", text(R.id.tvSongName));
        assertEquals("Station two", text(R.id.tvStationName));
        // two.mp3 has no picture, so any other width passes, including -1 for no bitmap.
        assertTrue("no cover", coverWidth() != 4);
        tap(R.id.btnPrev);
        assertTrue(Records.isPlaying("one.mp3"));
        assertEquals("Artist 1 - One", text(R.id.tvSongName));
        tap(R.id.btnPause);
        assertFalse(Records.player().isReallyPlaying());
        assertFalse(showsPause());
        tap(R.id.btnPlay);
        assertTrue(Records.isPlaying("one.mp3"));
        assertTrue(showsPause());

        Application app = RuntimeEnvironment.getApplication();
        // Cleared so the check below sees only the activity started by the tap, not one left
        // queued by the app's start.
        shadowOf(app).clearNextStartedActivities();
        tap(R.id.rightPannel);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void widgetShowsTheStationWithItsLogo() throws Exception {
        List<String> titles = Files.readAllLines(Paths.get("stubs/server/data/titles.txt"));
        MainActivity main = AppDriver.startApp();
        placeWidget();
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.play).performClick();
        // the logo of the stand-in server is 64 px wide, the widget's own icon is not
        assertTrue(AppDriver.waitFor(() -> showsPause() && coverWidth() == 64, 5000));
        assertTrue(text(R.id.tvSongName), titles.contains(text(R.id.tvSongName)));
        // wholeText returns null when a text is cut, so these lines check that each text fits 360
        // dp whole. While the radio plays, listName shows the app name, where the track test
        // expected the tracks section name.
        assertEquals("Stand-in Radio", wholeText(R.id.tvStationName));
        assertEquals(text(R.id.tvSongName), wholeText(R.id.tvSongName));
        assertEquals("MultiRadio", wholeText(R.id.listName));

        tap(R.id.btnPause);
        // Radio state changes run off the main thread, so they are awaited rather than checked
        // after the idle in tap.
        assertTrue(AppDriver.waitFor(() -> !showsPause(), 5000));
        tap(R.id.btnPlay);
        assertTrue(AppDriver.waitFor(this::showsPause, 5000));
    }
}
