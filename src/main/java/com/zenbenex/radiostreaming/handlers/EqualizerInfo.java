/*
 * Holds the equalizer state, stores it as Gson JSON under one key in private preferences and
 * applies it to an android.media.audiofx.Equalizer. loadEqualizerInfo and saveEqualizer round-trip
 * the whole object, and setupEqualizer copies the saved band levels onto the effect before
 * switching it on or off.
 */
package com.zenbenex.radiostreaming.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Equalizer settings: the enabled flag and one level (millibels) per band. Crosses processes as a
 * Serializable intent extra and is stored as Gson JSON in the "equalizer" preferences.
 */
public class EqualizerInfo implements Serializable {

    private static final String EQUALIZER_INFO_TAG = "equalizer_info";
    /**
     * Shared by all instances; Gson skips static fields by default, and Java serialization skips
     * them too, so it never ends up in the stored or passed data.
     */
    private static Gson gson = new Gson();

    public boolean enabled;
    /**
     * Null until levels are set; bands beyond its length keep the Equalizer's own level.
     */
    public short[] bandLevels;

    /**
     * Never null: without saved settings a disabled, flat equalizer is returned.
     */
    public static EqualizerInfo loadEqualizerInfo(Context context) {
        String json = getPreferences(context).getString(EQUALIZER_INFO_TAG, null);
        if (json != null) {
            // JSON without a bandLevels entry leaves the field null, which setupEqualizer accepts.
            return gson.fromJson(json, EqualizerInfo.class);
        }
        return new EqualizerInfo();
    }

    public void saveEqualizer(Context context) {
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new JSON, so a load in the same process right after sees it.
        getPreferences(context).edit().putString(EQUALIZER_INFO_TAG, gson.toJson(this)).apply();
    }

    public void setupEqualizer(Equalizer equalizer) {
        if (bandLevels != null) {
            short bands = equalizer.getNumberOfBands();
            // Stops at the shorter of the device's band count and the saved array: with 5 bands on
            // the device and 3 saved levels, only bands 0 to 2 are set.
            for (short band = 0; band < bands && band < bandLevels.length; band++) {
                equalizer.setBandLevel(band, bandLevels[band]);
            }
        }
        // Comes after the levels, so the effect is switched on with the saved levels already in
        // place.
        equalizer.setEnabled(enabled);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("equalizer", Context.MODE_PRIVATE);
    }
}
