/*
 * Opens the My records section the way a user does, through the navigation drawer, then waits for
 * its delayed list request. It also finds the section's ListView for the tests.
 */
package com.zenbenex.multiradio.fragments.sectiontracks;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Reaches the section My records the way the user does. */
public final class TracksDriver {

    private TracksDriver() {
    }

    /** Chooses My records in the drawer, as the user does, and waits for the list. */
    public static SectionTracksFragment openMyRecords(MainActivity main) throws Exception {
        // The drawer is taken as the parent of the slider layout.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.material_drawer_slider_layout).getParent();
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.idle();
        ArrayList<View> found = new ArrayList<>();
        // The text match sits two levels below the clickable row, and the first match is used.
        drawer.findViewsWithText(found, main.getString(R.string.section_my_records), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent().getParent()).performClick();
        // The drawer's closing slide needs drawn frames, which the host does not draw: it ends at once.
        drawer.closeDrawer(GravityCompat.START, false);
        AppDriver.idle();
        SectionTracksFragment section = (SectionTracksFragment) main.getSupportFragmentManager().findFragmentByTag("tracks_fragment");
        // the list is asked for 200 ms after the section starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Runs whatever the delayed list request posted before the section is returned.
        AppDriver.idle();
        return section;
    }

    public static ListView list(SectionTracksFragment section) {
        // The first ListView found depth-first in the section's view tree.
        return find(section.getView(), ListView.class);
    }

    /**
     * Depth-first search that includes the root and returns the first match, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
