/*
 * Keeps one set of translated UI strings per device language in the private "localization"
 * preferences, as Gson JSON stored under "locale_" plus the language code. The constructor loads
 * the set for the current default-locale language and hands its strings to Restring.
 * saveLocalization(language, strings) replaces the in-memory set, persists it and pushes it to
 * Restring in one step. The language code is read from Locale.getDefault() on every call, so a
 * locale change between calls switches the preference key.
 */
package com.zenbenex.multiradio.localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ice.restring.Restring;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Localizer {
    // JSON keys match the stored preference format
    static class LocalizationData {
        @SerializedName("b")
        String language;
        @SerializedName("c")
        String languageCode;
        /**
         * Gson builds the object through the implicit no-arg constructor, so when the JSON has no
         * "a" key this stays an empty map.
         */
        @SerializedName("a")
        Map<String, String> strings = new HashMap<>();
    }

    private static Gson gson = new Gson();
    private LocalizationData localization;
    private Context context;

    public Localizer(Context context) {
        this.context = context;
        localization = loadLocalization(getLangCode());
        if (localization != null) {
            Restring.setStrings(getLangCode(), localization.strings);
        }
    }

    @NonNull
    private LocalizationData createLocalization(String lang, Map<String, String> strings) {
        LocalizationData localizationData = new LocalizationData();
        localizationData.language = lang;
        localizationData.strings = strings;
        // The code comes from the current locale, not from a parameter, so the record is tagged
        // with whatever language is active when it is saved.
        localizationData.languageCode = getLangCode();
        return localizationData;
    }

    public LocalizationData getCurrentLocaleData() {
        return localization;
    }

    public String getLangCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Compares the stored language name, not the language code, and returns false while nothing is
     * loaded.
     */
    public boolean isActual(String language) {
        LocalizationData localizationData = localization;
        return localizationData != null
                && localizationData.language.equals(language);
    }

    public LocalizationData loadLocalization(String languageCode) {
        // For a German default locale the key is "locale_de"; a missing or empty value yields null
        // instead of a parsed object.
        String json = getPreferences().getString("locale_" + languageCode, null);
        if (!TextUtils.isEmpty(json)) {
            return gson.fromJson(json, LocalizationData.class);
        }
        return null;
    }

    public void saveLocalization(String languageCode, LocalizationData localizationData) {
        String json = gson.toJson(localizationData);
        getPreferences().edit().putString("locale_" + languageCode, json).apply();
    }

    public void saveLocalization(String language, Map<String, String> strings) {
        localization = createLocalization(language, strings);
        // Stored under the current locale's code whatever the language argument is.
        saveLocalization(getLangCode(), localization);
        Restring.setStrings(getLangCode(), strings);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("localization", Context.MODE_PRIVATE);
    }
}
