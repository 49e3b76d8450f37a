/*
 * Runs the app once end to end: the class setup starts the server, then start() opens the app,
 * lets background loading run for three seconds of wall time, saves a first screenshot, moves the
 * looper's clock past the logo fade, prints the visible texts and saves the screenshot again over
 * the same file.
 */
package com.zenbenex.multiradio;

import android.os.Looper;

import com.zenbenex.multiradio.activities.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the stand-in server, then the launcher activity under Robolectric
 * until MainActivity is resumed; prints the texts the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void server() throws Exception {
        System.out.println("Stand-in server at " + AppDriver.startServer().baseUrl());
    }

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.startApp();
        // A condition that never holds makes waitFor just idle and run services for the full three
        // seconds.
        AppDriver.waitFor(() -> false, 3000);
        // The logo cross-fades in over 1.6 s of the app's clock, which moves only when told to.
        File file = new File("target/screen.png");
        // Taken before the fade has run; the second screenshot below overwrites it.
        AppDriver.screenshot(main, file);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        List<String> texts = new ArrayList<>();
        AppDriver.collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Screen of " + main.getClass().getSimpleName() + ": " + texts);
        AppDriver.screenshot(main, file);
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
