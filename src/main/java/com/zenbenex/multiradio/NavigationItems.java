/*
 * Holds shared constants: section ids taken from generated resource ids, a contiguous 0–5 index
 * range for sorting, filter and appearance entries, and a string key for the current content.
 */
package com.zenbenex.multiradio;

import com.multiradio.R;

public class NavigationItems {
    public static final int SECTON_RADIO = R.id.radio;
    public static final int SECTON_TRACKS = R.id.tracks;
    public static final int SECTON_SETTINGS = R.id.settings;
    public static final int SECTON_ALARM_CLOCK = R.id.alarm_clock;
    public static final int SECTON_EXIT = R.id.exit;

    public static final int CHANNEL_SORTING = 0;
    public static final int GENRE_FILTER = 1;
    public static final int SUB_GENRE_FILTER = 2;
    public static final int COUNTRY_FILTER = 3;
    public static final int CITY_FILTER = 4;
    public static final int APPEARANCE = 5;

    public static final String CURRENT_CONTENT = "current_content";
}
