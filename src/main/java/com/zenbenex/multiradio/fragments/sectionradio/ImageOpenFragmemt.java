/*
 * A base fragment for picking a cover image. It launches a system chooser for openable images and
 * resolves the returned URI to a file path. It then center-crops the image to 512 by 512, writes
 * it as a JPEG into app-private storage and hands that path to setCover, which subclasses
 * override. The written path survives recreation through the instance state bundle and is applied
 * again in onStart. It also offers a generic choice dialog over filter items.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.utils.BitmapHelper;
import com.zenbenex.radio.utils.UriContentResolver;
import com.multiradio.R;

import java.io.File;
import java.util.List;

public class ImageOpenFragmemt extends Fragment {
    /**
     * The request code onActivityResult matches to recognise the image picker's result.
     */
    public static final int REQUEST_CODE = 6384;
    /**
     * Path of the last JPEG written, or one restored from saved state. It is null until an image
     * is processed.
     */
    private String writtenImagePath;

    /**
     * Reads the photo, builds a 512 by 512 center crop and recycles the source bitmap, so only the
     * crop may be used afterwards. Returns null when the file cannot be read.
     */
    private Bitmap loadCroppedBitmap(String path) {
        Bitmap bitmap = BitmapHelper.readPhoto(path);
        if (bitmap != null) {
            Bitmap convBitmap = BitmapHelper.createCenterCrop(bitmap, 512, 512);
            bitmap.recycle();
            return convBitmap;
        }
        return null;

    }

    /**
     * Flattens the source path into a single file name by replacing every slash. For example,
     * /sdcard/a/b.jpg becomes _sdcard_a_b.jpg, so the same source always maps to the same file.
     */
    private String sanitizeFileName(String coverImagePath) {
        return coverImagePath.replaceAll("/", "_");
    }

    private void processImage(String path) {
        Bitmap bitmap = loadCroppedBitmap(path);
        if (bitmap != null) {
            writtenImagePath = new File(getActivity().getFilesDir(), sanitizeFileName(path))
                    .getAbsolutePath();
            // writtenImagePath is assigned before the write, and the boolean result is only
            // logged.
            boolean jpg = BitmapHelper.writeBitmapJPG(bitmap, writtenImagePath);
            Log.e("processImage", writtenImagePath + " " +jpg);
            bitmap.recycle();
        }
        // setCover runs even when loading failed. In that case it receives the previously written
        // path, or null if there is none.
        setCover(writtenImagePath);

    }

    /**
     * Builds the request the chooser wraps: any image type, limited to content that can be opened
     * as a stream.
     */
    public static Intent createGetContentIntent() {
        // Implicitly allow the user to select a particular kind of data
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The MIME data type filter
        intent.setType("image/*");
        // Only return URIs that can be opened with ContentResolver
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
    /**
     * Returns the file's parent path, the file itself if it is an existing directory, or null for
     * null. For example, /a/b/c.txt loses the name "c.txt" to give "/a/b/", and the trailing slash
     * is then stripped to give /a/b.
     */
    public static File getPathWithoutFilename(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                // no file to be split off. Return everything
                return file;
            } else {
                String filename = file.getName();
                String filepath = file.getAbsolutePath();

                // Construct path without file name.
                String pathwithoutname = filepath.substring(0,
                        filepath.length() - filename.length());
                if (pathwithoutname.endsWith("/")) {
                    pathwithoutname = pathwithoutname.substring(0, pathwithoutname.length() - 1);
                }
                return new File(pathwithoutname);
            }
        }
        return null;
    }
    /**
     * Wraps the content intent in a chooser and starts it for a result. If no activity can handle
     * it, the exception is caught and nothing happens.
     */
    protected void addCoverClick() {
        Intent target = createGetContentIntent();
        Intent intent = Intent
                .createChooser(target, getText(R.string.alert_choose_an_app));
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
        }
    }

    public String getWritenImagePath() {
        return writtenImagePath;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode,
            final Intent data) {
        Log.e("onActivityResult", ""+data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code is handled. A cancelled result or missing data leaves the
        // current cover untouched.
        switch (requestCode) {

            case REQUEST_CODE:
                // If the file selection was successful
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Get the URI of the selected file
                        final Uri uri = data.getData();
                        Log.i("onActivityResult", "Uri = " + uri.toString());
                        // Any failure while resolving the path or processing the image is logged
                        // and otherwise ignored.
                        try {
                            // Get the file path from the URI
                            final String path = UriContentResolver.getPath(getActivity(), uri);
                            Log.i("onActivityResult path", "path = " + path);
                            Log.i("onActivityResult uri path", "path = " + uri.getPath());
                            processImage(path);
                        } catch (Exception e) {
                            Log.e("FileSelectorTestActivity", "File select error", e);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the written path so that onViewCreated can restore it after recreation.
        outState.putString("image_path", writtenImagePath);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cover is applied again on each start, so a path restored from state shows once more.
        if (writtenImagePath != null) {
            setCover(writtenImagePath);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bundle is read in onViewCreated, which runs before onStart applies the path.
        if (savedInstanceState!=null) {
            writtenImagePath = savedInstanceState.getString("image_path");
        }


    }

    /**
     * A hook for subclasses to display the image at path. The base does nothing, and path may be
     * null.
     */
    protected void setCover(String path) {

    }
    /**
     * Shows an alert listing the filter items by their toString text, with a cancel button that
     * only closes it. Item taps go to a DismissClickListener built from this fragment and the
     * caller's listener.
     */
    public void showChoiceDialog(int title, List<DataModel.FilterItemData> filters, DialogInterface.OnClickListener listener) {
        final ArrayAdapter<DataModel.FilterItemData> listAdapter = new ArrayAdapter<DataModel.FilterItemData>(
                getActivity(), android.R.layout.select_dialog_item, filters);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(title));
        builder.setAdapter(listAdapter, new DismissClickListener(this, listener));
        builder.setNeutralButton(getResources().getString(R.string.action_cancel), null);
        builder.show();

    }
}
