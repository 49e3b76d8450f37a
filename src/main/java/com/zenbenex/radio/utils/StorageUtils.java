/*
 * Collects mount paths in order, the primary one first, skipping duplicates, empty pieces and
 * paths that are not directories, and then wraps each path in a StorageInfo. The result is an
 * empty list when the primary storage is not mounted and the variable is unset or empty.
 */
package com.zenbenex.radio.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted storage volumes: the primary external storage, then the secondary ones the
 * system names in SECONDARY_STORAGE.
 */
public class StorageUtils {

    public static class StorageInfo {
        public String path;

        public StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        List<String> paths = new ArrayList<String>();

        // The primary path is added only in the mounted state, so it is left out while the storage
        // is removed, unmounted or shared over USB.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        // A colon-separated list of mount points, e.g. "/storage/sdcard1:/storage/usbdisk".
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String path : secondary.split(":")) {
                // Example: "/a::/a" yields a single "/a", as the empty middle piece and the
                // repeated path are both skipped; a secondary path equal to the primary one is
                // skipped the same way.
                if (!path.isEmpty() && !paths.contains(path) && new File(path).isDirectory()) {
                    paths.add(path);
                }
            }
        }

        for (String path : paths) {
            list.add(new StorageInfo(path));
        }
        return list;
    }
}
