/*
 * Stores recording preferences, the records directory and a split-tracks flag, in the app_prefs
 * file and picks a usable storage location. getRecordsStorage prefers the saved path, then the
 * external storage root, then the app's internal files directory. getRecordingDir appends a folder
 * named by a string resource to that choice. The constructor resolves the storage once so that its
 * parent directory exists.
 */
package com.zenbenex.multiradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zenbenex.radio.utils.StorageUtils;
import com.multiradio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppSettings {

    private Context context;

    public AppSettings(Context context) {
        this.context = context;
        ensureParentDir(getRecordsStorage());
    }

    /**
     * Creates the parent directory of the given path if the path does not exist.
     * @param filePath The file path.
     */
    private void ensureParentDir(String filePath) {
        // Runs only for a missing path. mkdir creates a single level, and a null parent (a root
        // path) throws inside the try, where it is printed.
        File fPath = new File(filePath);

        if (!fPath.exists()) {
            try {
                final File parentFile = fPath.getParentFile();
                parentFile.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * canWrite is false for a path that does not exist, so a missing directory counts as
     * unwritable.
     */
    private boolean isWritable(String filePath) {
        boolean isWritable = false;

        File fPath = new File(filePath);

        if (fPath.canWrite())
            isWritable = true;
        return isWritable;
    }

    public File getCacheDir() {
        return context.getCacheDir();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Keeps only the StorageUtils paths that are currently writable, in the order they are
     * returned.
     */
    public List<String> getExternalStorages(){
        List<StorageUtils.StorageInfo> infoList = StorageUtils.getStorageList();

        List<String> stringList = new ArrayList<String>();
        for (StorageUtils.StorageInfo info : infoList) {
            if(isWritable(info.path))
                stringList.add(info.path);
        }

        return stringList;
    }

    public String getRecordingDir(){
        return getRecordsStorage() + "/" + getContext().getString(R.string.recording_folder);
    }

    public String getRecordsStorage(){
        SharedPreferences prefs = getPreferences();
        String sdCard = Environment.getExternalStorageDirectory().toString();
        String storagePath = prefs.getString("records_dir", sdCard);

        // Example: a saved path on a removed card is unwritable, so if external storage is
        // mounted, its root replaces the saved value and is returned.
        if(isWritable(storagePath))
            return storagePath;

        if (isExternalStorageWritable()) {
            saveRecordsStorage(sdCard);
            return sdCard;
        }

        // This is the last resort when external storage is not mounted, and this choice is not
        // saved.
        return getContext().getFilesDir().toString();
    }

    public boolean getSplitTracks(){
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean("split_tracks", true);
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        return false;
    }

    /**
     * Null or empty values are ignored, and commit writes synchronously.
     */
    public void saveRecordsStorage(String uri){
        if(uri == null || uri.length() <= 0)
            return;

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("records_dir", uri);
        editor.commit();
    }

    public void saveSplitTracks(boolean val){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("split_tracks", val);
        editor.commit();
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }
}
