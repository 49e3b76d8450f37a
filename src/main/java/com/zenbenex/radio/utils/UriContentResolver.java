/*
 * Resolves a Uri in order: a file Uri gives its own path, a media-documents Uri is looked up by
 * its row id in the external images table, and any other content Uri is queried directly. Both
 * content cases read the DATA column of the first row of the query; any other scheme gives null.
 */
package com.zenbenex.radio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked file into a file path.
 */
public class UriContentResolver {

    /**
     * Authority of the system media documents provider; it must match exactly.
     */
    private static final String MEDIA_DOCUMENTS_AUTHORITY = "com.android.providers.media.documents";

    /**
     * A file Uri gives its path, a media content Uri the path of its row. Null when the provider
     * gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        // A picked image's document id (API 19+) reads "image:42", 42 being its row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && MEDIA_DOCUMENTS_AUTHORITY.equals(uri.getAuthority())) {
            // Keeps the part after the colon; example: "image:42" gives "42", which is passed as
            // the selection argument for _ID.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns._ID + "=?", new String[]{id});
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The Uri itself is queried with no selection; getColumnIndexOrThrow throws
            // IllegalArgumentException if the result has no DATA column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        // Null when the provider returns no cursor.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty result gives null.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            return null;
        } finally {
            // Closes the cursor on every path, including a return from inside the try.
            cursor.close();
        }
    }
}
