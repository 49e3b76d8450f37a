/*
 * Drives SplashActivity through its start under Robolectric. It covers four paths: the normal path
 * to MainActivity, reuse of a stored localization, the fallback from a language with no strings to
 * English, and the error dialog with Retry and OK. A java.util.logging handler is attached to
 * OkHttpClient's logger before each test and removed after it. The handler gathers the request
 * lines the app's HTTP logging writes, so tests can assert which URLs were fetched and in what
 * order. Tests that point the app elsewhere set the api.url property, and the @After step puts it
 * back to the shared server's base URL.
 */
package com.zenbenex.multiradio.activities;

import android.app.AlertDialog;
import android.content.Intent;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.fragments.player.container.PlayerRadioContainerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import stubs.server.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start through SplashActivity, and its error path with Retry and OK. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /** The request lines and headers that the app's own HTTP logging (ApiModule, level BODY) writes. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Only request lines and the Authorization header line are kept, so the bodies written to the
     * same logger stay out and the order check in the first test sees exactly three entries.
     */
    private final Handler requestLog = new Handler() {
        @Override
        public void publish(LogRecord record) {
            String line = record.getMessage();
            if (line.startsWith("--> GET ") || line.startsWith("Authorization:")) {
                requests.add(line);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Before
    public void listen() {
        // The logger is process-wide while this handler belongs to one test instance, so it must
        // be removed in restore, or handlers from finished tests would pile up on it.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(requestLog);
    }

    @After
    public void restore() {
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(requestLog);
        // Resetting api.url undoes the closed-port URLs that the error-path tests set, and it has
        // no effect after tests that never change it.
        System.setProperty("api.url", AppDriver.server.baseUrl());
    }

    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Waits until the splash opens an activity, which it must. */
    private static Intent opened(final SplashActivity splash) throws Exception {
        final Intent[] next = new Intent[1];
        // The lambda both polls and stores the intent, because getNextStartedActivity takes the
        // intent off the queue, and a second call would return null.
        AppDriver.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
        assertNotNull("the splash opened nothing", next[0]);
        return next[0];
    }

    private static AlertDialog alert() throws Exception {
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no error dialog", dialog);
        // Clearing the latest dialog makes the next alert() call wait for a newly shown one. This
        // is how the Retry test knows that the second attempt produced its own dialog.
        ShadowAlertDialog.reset();
        return dialog;
    }

    private static int closedPort() throws Exception {
        // Port 0 asks for a free loopback port, and closing the socket on leaving the try leaves a
        // port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** A stand-in server on the given port, serving the given data folder. */
    private static StationServer serve(int port, String data) throws Exception {
        // The port and data folder are passed through system properties around
        // StationServer.start. They are cleared in finally, even when start throws, so no later
        // server start picks them up.
        System.setProperty("stubs.server.port", String.valueOf(port));
        System.setProperty("stubs.server.data", data);
        try {
            return StationServer.start();
        } finally {
            System.clearProperty("stubs.server.port");
            System.clearProperty("stubs.server.data");
        }
    }

    @Test
    public void startLoadsStationAndStringsThenOpensMain() throws Exception {
        String base = AppDriver.server.baseUrl();
        SplashActivity splash = splash();
        Intent next = opened(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Project info, requested with the language, comes first, then the English strings. The
        // header line logged between them belongs to the first request.
        assertEquals(Arrays.asList("--> GET " + base + "project/info?lang=en", "Authorization: Bearer",
                "--> GET " + base + "i18n/en.json"), requests);
        assertEquals("Stand-in Radio", MultiRadioApp.getInstance().getRadio().name);
        // The next test shows what this means: a localization saved under "1" is enough for the
        // splash to skip the i18n request.
        assertTrue(MultiRadioApp.getInstance().getLocalizer().isActual("1"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs the posted fragment transactions, so the container holds the player fragment
        // before it is checked.
        AppDriver.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlayerRadioContainerFragment);
        List<String> texts = new ArrayList<>();
        AppDriver.collectTexts(main.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Stand-in Radio"));
        // The server's strings reach screens built through Restring's context.
        assertEquals("Live radio", main.getString(R.string.section_radio));
    }

    @Test
    public void currentLocalizationIsNotFetchedAgain() throws Exception {
        // Saving version "1" before the splash starts makes the stored table current. The splash
        // then must request no i18n file, and "Stored radio" wins over the server's "Live radio".
        MultiRadioApp.getInstance().getLocalizer().saveLocalization("1", Collections.singletonMap("section_radio", "Stored radio"));
        Intent next = opened(splash());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(requests.toString(), requests.toString().contains("i18n/"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Stored radio", main.getString(R.string.section_radio));
    }

    @Test
    @Config(qualifiers = "de")
    public void languageWithoutStringsFallsBackToEnglish() throws Exception {
        String base = AppDriver.server.baseUrl();
        Intent next = opened(splash());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With the "de" qualifier the splash asks for de.json first. Finding no German table, it
        // then asks for en.json, and the English value is shown.
        assertTrue(requests.toString(), requests.contains("--> GET " + base + "i18n/de.json"));
        assertTrue(requests.toString(), requests.contains("--> GET " + base + "i18n/en.json"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Live radio", main.getString(R.string.section_radio));
    }

    @Test
    public void unreachableServerShowsAlertRetryLoadsAgainOkFinishes() throws Exception {
        // Every request now fails to connect, because nothing listens on this port.
        System.setProperty("api.url", "http://127.0.0.1:" + closedPort() + "/");
        SplashActivity splash = splash();
        AlertDialog dialog = alert();
        assertEquals(splash.getString(R.string.error_connection), shadowOf(dialog).getMessage().toString());

        // The positive button is Retry. It repeats the load, which fails again at the same port
        // and shows a fresh dialog with the same message.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog = alert();
        assertEquals(splash.getString(R.string.error_connection), shadowOf(dialog).getMessage().toString());

        // The negative button is OK. It finishes the splash without starting any activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void errorAnswerShowsItsMessageAndRetryReachesMainOnceServerAnswers() throws Exception {
        int port = closedPort();
        System.setProperty("api.url", "http://127.0.0.1:" + port + "/");
        // A server without station data answers 404 {"message": "No project data"}.
        Path empty = Files.createTempDirectory("no-station");
        // The server starts on the very port api.url already names, so the splash reaches it
        // without the property changing.
        StationServer server = serve(port, empty.toString());
        try {
            SplashActivity splash = splash();
            AlertDialog dialog = alert();
            assertEquals("No project data", shadowOf(dialog).getMessage().toString());
            assertFalse(splash.isFinishing());

            // The server is swapped on the same port between the first attempt and Retry, which
            // shows that Retry makes a new request instead of reusing the first answer.
            server.stop();
            server = serve(port, "stubs/server/data");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(MainActivity.class.getName(), opened(splash).getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            // The server variable was reassigned, so this stops whichever server is running. The
            // temporary folder was never written to, so deleting it succeeds.
            server.stop();
            Files.delete(empty);
        }
    }
}
