package com.zenbenex.multiradio;

import com.zenbenex.multiradio.activities.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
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
        AppDriver.waitFor(() -> false, 3000);
        List<String> texts = new ArrayList<>();
        AppDriver.collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Screen of " + main.getClass().getSimpleName() + ": " + texts);
        File file = new File("target/screen.png");
        AppDriver.screenshot(main, file);
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
