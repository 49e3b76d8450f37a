/*
 * Static accessors for the "playlist" preferences: the playlist's source paths as a Gson JSON
 * array under "pref_playlist_files" and the sort type as an int under "playlist_sorting_type".
 * Both save methods write with commit, which blocks until the write completes.
 */
package com.zenbenex.multiradio.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbenex.multiradio.MultiRadioApp;
import com.google.gson.Gson;

public class MediaPlaylistSettings {

    private static Gson gson = new Gson();

    public static SharedPreferences getPreferences(Context context, int mode) {
        return context.getSharedPreferences("playlist", mode);
    }

    public static String[] loadPlaylistFiles(Context context) {
        SharedPreferences settings = getPreferences(context, Context.MODE_PRIVATE);
        // The default is computed on every call, even when a saved value exists.
        String defaultRecordingsDir = MultiRadioApp.getInstance().getSettings().getRecordingDir();
        String[] defaultPlaylistFiles = new String[]{defaultRecordingsDir};
        // With nothing saved, the default array is serialised and then parsed again, so the result
        // is a one-element array holding the app's recording directory.
        String json = settings.getString("pref_playlist_files", gson.toJson(defaultPlaylistFiles));
        return gson.fromJson(json, String[].class);
    }

    public static int loadPlaylistSortingType(Context context, int defValue) {
        SharedPreferences settings = getPreferences(context, Context.MODE_PRIVATE);
        return settings.getInt("playlist_sorting_type", defValue);
    }

    public static void savePlaylistFiles(Context context, String[] files) {
        // A null array leaves the stored list unchanged.
        if (files != null) {
            SharedPreferences settings = getPreferences(context, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("pref_playlist_files", gson.toJson(files));
            editor.commit();
        }
    }

    public static void savePlaylistSortingType(Context context, int sortingType) {
        SharedPreferences settings = getPreferences(context, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("playlist_sorting_type", sortingType);
        editor.commit();
    }
}
