/*
 * Static helpers that show long-duration toasts, mostly from string resources. Several helpers
 * append ": " and a detail, such as an exception message, a track name or a reconnect delay, to a
 * resource string. Both showToast overloads perform the actual display for the fixed-message
 * helpers.
 */
package com.zenbenex.multiradio.messages;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zenbenex.radiostreaming.handlers.MediaData;
import com.multiradio.R;

public class Toasts {
    public static void showEmptyFavorites(Context context) {
        showToast(context, R.string.favorites_list_is_empty);
    }

    public static void showEmptyPlaylist(Context context) {
        showToast(context, R.string.label_playlist_is_empty);
    }

    public static void showNoConnection(Context context) {
        showToast(context, R.string.error_connection);
    }

    /**
     * A null exception message becomes an empty string, so the toast reads like
     * "<error_recording>: ".
     */
    public static void showRecordErrorMessage(Context context, Throwable e) {
        String message = e.getMessage();
        Toast.makeText(
                context,
                context.getString(R.string.error_recording) + ": " + (message == null ? "" : message),
                Toast.LENGTH_LONG
        ).show();
    }

    public static void showRecordUnsupportedErrorMessage(Context context, Throwable exception) {
        Toast.makeText(
                context,
                context.getString(R.string.error_message_record_unsupported) + ": " + exception.getMessage(),
                Toast.LENGTH_LONG
        ).show();
    }

    /**
     * The detail is the author and track text that the recorded MediaData provides.
     */
    public static void showRecordedTrackMessage(Context context, MediaData mediaData) {
        String authorTrackString = mediaData.getAuthorTrackString();

        Toast.makeText(
                context,
                context.getString(R.string.message_new_track_recorded) + ": " + authorTrackString,
                Toast.LENGTH_LONG
        ).show();
    }

    public static void showServerError(Context context) {
        showToast(context, R.string.error_server);
    }

    public static void showServerIsNotAvailable(Context context) {
        showToast(context, R.string.error_message_server_is_not_available);
    }

    /**
     * The no-argument variant reuses the connection-error toast rather than a stream-specific
     * text.
     */
    public static void showStreamErrorMessage(Context context) {
        showNoConnection(context);
    }

    /**
     * Shows the raw exception message with no resource prefix and also logs the exception and its
     * message to the error log.
     */
    public static void showStreamErrorMessage(Context context, Throwable exception) {
        Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG).show();
        Log.e("showStreamErrorMessage", exception + " " + exception.getMessage());
    }

    /**
     * reconnectTime is divided as a long by 1000 and shown in seconds, so 2500 becomes "2 s" and
     * values under 1000 show "0 s".
     */
    public static void showStreamReconnectMessage(Context context, long reconnectTime) {
        Toast.makeText(
                context,
                context.getResources().getString(R.string.error_connection) +
                    ": " + reconnectTime / 1000 + " s",
                Toast.LENGTH_LONG
        ).show();
    }

    public static void showToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showUnknownError(Context context) {
        showToast(context, R.string.error_unknown);
    }

    /**
     * Resolves the resource id to text first; the CharSequence overload shows its message
     * unchanged.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG).show();
    }
}
