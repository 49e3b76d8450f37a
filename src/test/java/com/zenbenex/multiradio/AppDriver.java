/*
 * Helpers that start the app under Robolectric and poll until its asynchronous work arrives.
 * startServer must run first so the API address property is set before the app is built; idle
 * drains the main looper and delivers service starts that Robolectric only records; waitFor
 * repeats idle until a condition holds or time runs out; startApp, collectTexts and screenshot
 * open the app and inspect the resulting screen. The server and the service controllers are
 * static, so they outlive a single test within the JVM.
 */
package com.zenbenex.multiradio;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user starts it, under Robolectric: the stand-in server, the launcher activity,
 * and waiting for the app's background threads (Retrofit, Picasso, the player) with bounded loops.
 */
public final class AppDriver {

    /**
     * Started once by startServer and kept for every later test in the JVM.
     */
    public static StationServer server;

    /** Starts the stand-in server once and points the API setting of ApiModule at it. */
    public static StationServer startServer() throws IOException {
        if (server == null) {
            server = StationServer.start();
            // Set as a system property so it is in place before the app reads its API address.
            System.setProperty("api.url", server.baseUrl());
        }
        return server;
    }

    /**
     * The application the current controllers belong to; a different one means Robolectric began a
     * new test.
     */
    private static Application servicesApp;
    /**
     * Keyed by class name, so each service class has a single instance per application.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * The host's part of startService: Robolectric only records the intents, so each one is handed
     * to the onStartCommand of the one instance of its service, created at its first intent.
     */
    @SuppressWarnings("unchecked")
    public static void idle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Compared by identity, since each test gets its own Application object.
        if (servicesApp != app) {
            // The previous test's services end with it, so their players send nothing to this app.
            for (ServiceController<? extends Service> service : services.values()) {
                try {
                    service.destroy();
                } catch (IllegalArgumentException receiverGone) {
                    // The players stop first; the receivers already went with the previous app.
                }
            }
            servicesApp = app;
            services.clear();
        }
        // Runs the queued main-thread work first, which may itself start services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Loops until the queue is empty, so services started by other services are handled in the
        // same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // Built with its first intent so create() sees it; every intent, that first one
                // included, then reaches onStartCommand below.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // Flags 0 is a plain start; the start id given is the current number of service
            // instances.
            service.withIntent(intent).startCommand(0, services.size());
            // Idling after each start runs what the service posted before the next intent is
            // handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The running instance of a service that an intent has started, or null. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        // Looks the class up by name in the map that idle fills and casts the instance to the
        // asked type.
        return service == null ? null : type.cast(service.get());
    }

    /** Idles the main looper and runs started services until the condition holds, for at most the given time. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // Wall-clock time, because the background threads being waited for run in real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            // The condition is always checked at least once, after an idle, even with a zero
            // timeout.
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The short sleep gives background threads time to post results before the next idle.
            Thread.sleep(20);
        }
    }

    /** Launches SplashActivity and waits until it hands on to MainActivity, which is then resumed. */
    public static MainActivity startApp() throws Exception {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // One-element array so the anonymous Callable can hand the found intent back out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the one found is kept
                // here.
                next[0] = shadowOf(splash.get()).getNextStartedActivity();
                return next[0] != null;
            }
        }, 15000);
        if (next[0] == null) {
            throw new AssertionError("SplashActivity did not open MainActivity");
        }
        // Built from the intent the splash started, so MainActivity gets the same action and
        // extras as on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Delivers service starts and posted work from MainActivity's creation and resume.
        idle();
        return main;
    }

    /** The texts of all visible TextViews under the view, in layout order. */
    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; a view that is not VISIBLE hides its whole subtree from the
        // list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, ...) because createBitmap rejects a zero width or height, as for a window
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally, so the file is released even if compress throws.
            out.close();
        }
    }
}
