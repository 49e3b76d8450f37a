/*
 * Checks, under Robolectric, that strings fetched from the server's localization table replace the
 * app's own texts in several places: drawer row labels, action bar titles, a text and a hint named
 * in layouts, and a field on a screen started from the preferences. One MainActivity is driven
 * through the drawer choices in sequence, so each assertion depends on the screen the previous
 * choice left open.
 */
package com.zenbenex.multiradio.activities;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the strings of i18n/<lang>.json replace the app's texts of the same entry names in Restring-wrapped screens. */
@RunWith(RobolectricTestRunner.class)
public class LocalizedStringsJobTest {

    @BeforeClass
    public static void server() throws Exception {
        // This runs once before any test in the class, so every startApp call loads its station
        // and strings from that one server.
        AppDriver.startServer();
    }

    @Test
    public void drawerAndTitlesShowTheServerStrings() throws Exception {
        MainActivity main = AppDriver.startApp();
        DrawerJobTest.openDrawer(main);
        List<String> names = new ArrayList<>();
        for (View row : DrawerJobTest.rows(main)) {
            // Labels are read row by row in drawer order, so the list can be compared with the
            // expected one element by element.
            names.add(((TextView) row.findViewById(R.id.material_drawer_name)).getText().toString());
        }
        // stubs/server/data/i18n/en.json
        assertEquals(Arrays.asList("Live radio", "My recordings", "Wake-up and sleep", "Station website", "Preferences", "Quit"), names);

        DrawerJobTest.choose(main, 5);
        assertEquals("Preferences", main.getSupportActionBar().getTitle());
        // Texts and hints that layouts name are the server's too, on the AppCompat views as before.
        assertEquals("Reconnect after a drop-out", ((TextView) main.findViewById(R.id.reconnect)).getText().toString());
        assertTrue(main.findViewById(R.id.add_account) instanceof AppCompatButton);
        // Robolectric records the started intent instead of launching it, so the next line builds
        // the SubActivity from that intent to get its views.
        main.findViewById(R.id.add_account).performClick();
        SubActivity login = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Your e-mail", ((TextView) login.findViewById(R.id.email)).getHint().toString());
        // An entry the table does not hold keeps the app's own text.
        DrawerJobTest.choose(main, 2);
        assertEquals("Tracks", main.getSupportActionBar().getTitle());
    }
}
