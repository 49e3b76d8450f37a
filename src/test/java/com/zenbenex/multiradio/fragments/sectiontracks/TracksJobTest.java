/*
 * Checks J10 against recordings created on disk by the Records helper, with ShadowRecordRetriever
 * supplying their metadata. Each test adds files, starts the app, opens My records through
 * TracksDriver and works on the ListView's rows. It checks order, the playing mark, deletion of
 * the files on disk, the empty text, and whether the toolbar offers to expand the track player.
 * Records.install runs before each test, so every test starts from its own set of records.
 */
package com.zenbenex.multiradio.fragments.sectiontracks;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.Records;
import com.zenbenex.multiradio.ShadowRecordRetriever;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.fragments.player.container.PlayerTracksContainerFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the section My records lists, plays and deletes the recordings of the records folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordRetriever.class)
public class TracksJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Before
    public void records() {
        Records.install();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Position is a child index among the visible rows; the playing row has its pause button
     * selected.
     */
    static boolean marked(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.pause).isSelected();
    }

    static View toolbarItem(MainActivity main, int titleId) {
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.toolbar).findViewsWithText(found, main.getString(titleId), View.FIND_VIEWS_WITH_TEXT);
        // Null when no toolbar view carries the title or the first match is not shown, so a hidden
        // item counts as absent.
        return found.isEmpty() || !found.get(0).isShown() ? null : found.get(0);
    }

    /** Taps Delete in the bar of the selection. */
    static void deleteSelected(MainActivity main) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Looks for the first view anywhere in the window with the Delete text.
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.action_delete), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppDriver.idle();
    }

    @Test
    public void myRecordsListsPlaysAndOpensThePlayer() throws Exception {
        long now = System.currentTimeMillis();
        // The later time counts as newer, so new.m4a must be listed first.
        Records.add("old.mp3", "Old song", "Old artist", "Station one", 60000, now - 30000, null);
        // Only the newer record has a picture, which appears as a bitmap logo.
        Records.add("new.m4a", "New song", "New artist", "Station two", 60000, now - 10000, Records.picture(0xff0000));
        MainActivity main = AppDriver.startApp();
        SectionTracksFragment section = TracksDriver.openMyRecords(main);
        ListView list = TracksDriver.list(section);

        // newest first, with title, author and source
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("New song", text(first, R.id.title));
        assertEquals("New artist", text(first, R.id.description));
        assertEquals("Station two", text(first, R.id.description2));
        assertTrue(((ImageView) first.findViewById(R.id.logo)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Old song", text(list.getChildAt(1), R.id.title));

        // tapping a row plays it, marks it and opens the track player
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppDriver.idle();
        assertTrue(Records.isPlaying("old.mp3"));
        assertTrue(marked(list, 1));
        assertFalse(marked(list, 0));
        assertPlayerOpened(main);

        // the row's button stops the playing row and plays another
        list.getChildAt(1).findViewById(R.id.pause).performClick();
        AppDriver.idle();
        // Pressing the playing row's button stops it and clears its mark.
        assertFalse(Records.player().isReallyPlaying());
        assertFalse(marked(list, 1));
        list.getChildAt(0).findViewById(R.id.pause).performClick();
        AppDriver.idle();
        assertTrue(Records.isPlaying("new.m4a"));
        assertTrue(marked(list, 0));

        // the toolbar's expand item opens the track player
        toolbarItem(main, R.string.action_expand).performClick();
        AppDriver.idle();
        assertPlayerOpened(main);
    }

    @Test
    public void deletingSelectedRecordsRemovesTheirFiles() throws Exception {
        long now = System.currentTimeMillis();
        File one = Records.add("one.mp3", "One", "Artist", "Station", 60000, now - 30000, null);
        File two = Records.add("two.mp3", "Two", "Artist", "Station", 60000, now - 20000, null);
        File three = Records.add("three.mp3", "Three", "Artist", "Station", 60000, now - 10000, null);
        MainActivity main = AppDriver.startApp();
        SectionTracksFragment section = TracksDriver.openMyRecords(main);
        ListView list = TracksDriver.list(section);
        list.getChildAt(1).findViewById(R.id.pause).performClick();
        AppDriver.idle();
        assertTrue(Records.isPlaying("two.mp3"));

        // selecting a row opens the selection bar (as a long press does), a tap adds another row;
        // Delete removes both files, stopping the playing one first, and the list is rescanned
        list.setItemChecked(0, true);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppDriver.idle();
        deleteSelected(main);
        assertFalse(three.exists());
        assertFalse(two.exists());
        assertTrue(one.exists());
        assertFalse(Records.player().isReallyPlaying());
        // Rescanned, only the oldest record is left, and the player can still be expanded.
        assertEquals(1, list.getChildCount());
        assertEquals("One", text(list.getChildAt(0), R.id.title));
        assertNotNull(toolbarItem(main, R.string.action_expand));

        // with the last one gone, the empty text shows and the player can no longer be expanded
        list.setItemChecked(0, true);
        AppDriver.idle();
        deleteSelected(main);
        assertFalse(one.exists());
        assertEquals(0, list.getChildCount());
        // With no records the list falls back to its empty view.
        assertTrue(list.getEmptyView().isShown());
        assertEquals(main.getString(R.string.label_record_list_is_empty), ((TextView) list.getEmptyView()).getText().toString());
        assertNull(toolbarItem(main, R.string.action_expand));
    }

    @Test
    public void recordsAreMediaFilesAlsoInStationFolders() throws Exception {
        long now = System.currentTimeMillis();
        // A file inside a station folder and with an upper-case extension is still listed, while
        // notes.txt is left out although it is the newest.
        Records.add("Station A/deep.MP3", "Deep", "Artist", "Station A", 60000, now - 20000, null);
        Records.add("top.m4a", "Top", "Artist", "Station", 60000, now - 10000, null);
        Records.add("notes.txt", "Notes", "Artist", "Station", 60000, now, null);
        ListView list = TracksDriver.list(TracksDriver.openMyRecords(AppDriver.startApp()));
        assertEquals(2, list.getChildCount());
        assertEquals("Top", text(list.getChildAt(0), R.id.title));
        assertEquals("Deep", text(list.getChildAt(1), R.id.title));
    }

    @Test
    public void withoutRecordsTheEmptyTextShows() throws Exception {
        Records.add("notes.txt", "Notes", "Artist", "Station", 60000, System.currentTimeMillis(), null);
        MainActivity main = AppDriver.startApp();
        ListView list = TracksDriver.list(TracksDriver.openMyRecords(main));
        assertEquals(0, list.getChildCount());
        assertTrue(list.getEmptyView().isShown());
        assertEquals(main.getString(R.string.label_record_list_is_empty), ((TextView) list.getEmptyView()).getText().toString());
        assertNull(toolbarItem(main, R.string.action_expand));
    }

    static void assertPlayerOpened(MainActivity main) {
        // Takes the next recorded activity start, so each call checks one start. The
        // container_data extra must name PlayerTracksContainerFragment.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SubActivity.class.getName(), started.getComponent().getClassName());
        SubActivity.ActivityFragmentInfo info = (SubActivity.ActivityFragmentInfo) started.getSerializableExtra("container_data");
        assertEquals(PlayerTracksContainerFragment.class.getName(), info.fragmentClassName);
    }
}
