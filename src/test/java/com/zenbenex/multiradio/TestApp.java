package com.zenbenex.multiradio;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: SoLoader finds no native library directory on the JVM, so it
 * is put in test mode before MultiRadioApp's own onCreate runs.
 */
public class TestApp extends MultiRadioApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
