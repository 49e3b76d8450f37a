/*
 * Shows API and network errors as a short toast. A single Toast, created with empty text in the
 * constructor, is reused: each handler replaces its text and shows it again. Every message is
 * gated by isViewValid, which always returns true here; since it is public and not final,
 * subclasses can override it to suppress messages.
 */
package com.zenbenex.multiradio.appimpl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbenex.multiradio.domain.ApiError;
import com.zenbenex.multiradio.domain.ErrorHandler;
import com.multiradio.R;

/**
 * The lint check is suppressed because the result of makeText is kept for later instead of being
 * shown at once.
 */
@SuppressLint("ShowToast")
public class ToastedErrorHandler implements ErrorHandler {
    private Toast toast;

    public ToastedErrorHandler(Context context) {
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public boolean isViewValid() {
        return true;
    }

    @Override
    public void onAPIError(ApiError error) {
        // API errors with a null or empty message show nothing.
        if (isViewValid() && !TextUtils.isEmpty(error.message)) {
            toast.setText(error.message);
            toast.show();
        }
    }

    @Override
    public void onTimeoutError() {
        if (isViewValid()) {
            toast.setText(R.string.error_message_server_is_not_available);
            toast.show();
        }
    }

    @Override
    public void onConnectionError() {
        if (isViewValid()) {
            toast.setText(R.string.error_connection);
            toast.show();
        }
    }

    @Override
    public void onUnknownError(String message) {
        if (isViewValid()) {
            // With no message, falls back to the generic unknown-error text.
            if (!TextUtils.isEmpty(message)) {
                toast.setText(message);
                toast.show();
            } else {
                toast.setText(R.string.error_unknown);
                toast.show();
            }
        }
    }

    @Override
    public void onServerError() {
        if (isViewValid()) {
            toast.setText(R.string.error_server);
            toast.show();
        }
    }

    @Override
    public void onParseError() {
        // Parse failures show the same server error text as onServerError.
        if (isViewValid()) {
            toast.setText(R.string.error_server);
            toast.show();
        }
    }

    @Override
    public void onFinallyError() {

    }
}
