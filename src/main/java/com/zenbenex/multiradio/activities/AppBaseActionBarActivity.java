/*
 * Base activity shared by the app's screens. It wraps the base context with Restring, sends the
 * hardware volume keys to the music stream, and puts a fragment into a container, reusing one
 * already registered under the same tag. Static helpers read the screen-size bucket to decide
 * whether the device is a tablet and lock orientation to match. logMemory writes system-wide and
 * per-process memory figures to the log. The nested TypefaceSpan applies a font loaded from the
 * assets' fonts folder, and all spans share loaded typefaces through one static cache.
 */
package com.zenbenex.multiradio.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;

import com.ice.restring.Restring;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppBaseActionBarActivity extends AppCompatActivity {


    public static boolean isTablet(Context context) {
        // Masks the size bucket out of screenLayout and compares it with LARGE, so large and
        // xlarge screens both count; a normal phone screen falls below and yields false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void requestOrientation(Activity activity) {
        // Static, so any activity can call it: tablets, as judged by isTablet, lock to landscape
        // and all other devices to portrait.
        if (isTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // The superclass receives the wrapped context, so resources read through this activity
        // pass through Restring's wrapper rather than the plain base context.
        super.attachBaseContext(Restring.wrapContext(baseContext));
    }

    public void logMemory() {
        String tag = this.getClass().toString();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Log.i(tag, " memoryInfo.availMem " + memoryInfo.availMem + "\n");
        Log.i(tag, " memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
        Log.i(tag, " memoryInfo.threshold " + memoryInfo.threshold + "\n");
        List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
        // A TreeMap keys the processes by pid, so the per-process sections are logged in ascending
        // pid order; a repeated pid keeps only the last process name.
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : pids) {
            pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
        }
        Iterator<Integer> iterator = pidMap.keySet().iterator();
        while (iterator.hasNext()) {
            int pid = iterator.next();
            // getProcessMemoryInfo takes an array of pids; querying one pid per call keeps each
            // result paired with the pid and name logged beside it.
            int singlePid[] = new int[1];
            singlePid[0] = pid;
            android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(singlePid);
            for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                Log.i(tag, String.format("** MEMINFO in pid %d [%s] **\n", singlePid[0], pidMap.get(singlePid[0])));
                Log.i(tag, " pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty()
                                + "\n");
                Log.i(tag, " pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");
                Log.i(tag, " pidMemoryInfo.getTotalSharedDirty(): "
                                + pidMemoryInfo.getTotalSharedDirty() + "\n");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This applies to every subclass: while one of these activities is in front, the volume
        // keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void setContentFragment(int containerId, String className, String tag, Bundle arguments) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment already known under this tag is reused and the new arguments are not applied
        // to it; only a missing fragment is created from className with them.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, className, arguments);
        }
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
    }

    public static class TypefaceSpan extends MetricAffectingSpan {
        /**
         * An <code>LruCache</code> for previously loaded typefaces.
         */
        private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

        private Typeface typeface;

        /**
         * Loads the {@link Typeface} from the assets' "fonts" folder, using the cache when possible.
         */
        public TypefaceSpan(Context context, String assetPath) {
            // The cache is keyed by the path exactly as given, so the same font requested under
            // two different spellings is loaded twice.
            typeface = typefaceCache.get(assetPath);

            if (typeface == null) {
                // The path is resolved under fonts/, so an assetPath of a.ttf loads fonts/a.ttf.
                typeface = Typeface.createFromAsset(context.getApplicationContext()
                        .getAssets(), String.format("fonts/%s", assetPath));

                // Cache the loaded Typeface
                typefaceCache.put(assetPath, typeface);
            }
        }

        @Override
        public void updateDrawState(TextPaint p) {
            // Draw and measure states set the same typeface and flag, so text is laid out with the
            // widths it is drawn with; OR-ing the flag keeps the paint's existing flags.
            p.setTypeface(typeface);
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(typeface);
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
