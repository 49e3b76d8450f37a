package com.zenbenex.multiradio;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: SoLoader finds no native library directory on the JVM, so it
 * is put in test mode, and Retrofit is made to hand its callbacks to the main thread as on a
 * device, before MultiRadioApp's own onCreate runs.
 */
public class TestApp extends MultiRadioApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        retrofitOnMainThread();
        super.onCreate();
    }

    /** Retrofit takes the Android platform (callbacks on the main looper) when java.vm.name is "Dalvik". */
    private static void retrofitOnMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestApp.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
