/*
 * Shows modal AlertDialogs with a title, a message and a single OK button; error dialogs only
 * close on OK, while success dialogs pass the caller's listener to that button.
 */
package com.zenbenex.multiradio.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.multiradio.R;

public class Messages {
    /**
     * The title is fixed to the channel-creation resource string, and only the detail message
     * varies.
     */
    public static void showChannelCreatingErrorMessage(Context context, CharSequence message) {
        showErrorMessage(context, context.getString(R.string.unable_to_create_channel), message);
    }

    public static void showErrorMessage(
            Context context,
            CharSequence title,
            CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener means tapping OK just closes the dialog.
        builder.setPositiveButton(context.getText(R.string.action_ok), null);
        builder.show();
    }

    public static void showSuccessMessage(
            Context context,
            CharSequence title,
            CharSequence message,
            DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getText(R.string.action_ok), onClickListener);
        builder.show();
    }
}
