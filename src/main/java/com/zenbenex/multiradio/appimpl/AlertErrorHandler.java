/*
 * Turns error callbacks from the data layer into modal alert dialogs titled with the app name,
 * each with an OK button and a Retry button wired to the listeners passed in. Fixed error kinds
 * map to string resources, while API and unknown errors show their own text when it is non-empty.
 * Each callback first asks isViewValid, which here always answers true.
 */
package com.zenbenex.multiradio.appimpl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenbenex.multiradio.domain.ApiError;
import com.zenbenex.multiradio.domain.ErrorHandler;
import com.multiradio.R;

@SuppressLint("ShowToast")
public class AlertErrorHandler implements ErrorHandler {
    private final DialogInterface.OnClickListener retryListener;
    private DialogInterface.OnClickListener okListener;
    private Context context;

    public AlertErrorHandler(Context context, DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener okListener) {
        this.retryListener = retryListener;
        this.context = context;
        this.okListener = okListener;
    }

    /**
     * Because of setCancelable(false), back presses and outside taps do not dismiss the dialog;
     * only OK or Retry close it, each running its listener if one was given.
     */
    private void showErrorResource(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        builder.setTitle(R.string.app_name);
        builder.setMessage(id);
        builder.setNegativeButton(R.string.action_ok, this.okListener);
        builder.setPositiveButton(R.string.action_retry, this.retryListener);
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @Override
    public void onAPIError(ApiError apiError) {
        // An API error with a null or empty message shows nothing at all, unlike onUnknownError,
        // which falls back to a generic text.
        if (isViewValid() && !TextUtils.isEmpty(apiError.message)) {
            showErrorMessage(apiError.message);
        }
    }

    @Override
    public void onConnectionError() {
        if (isViewValid()) {
            showErrorResource(R.string.error_connection);
        }
    }

    @Override
    public void onParseError() {
        if (isViewValid()) {
            showErrorResource(R.string.error_server);
        }
    }

    /**
     * Left empty, so the call that RTFCallback makes after each handled failure has no effect
     * here.
     */
    @Override
    public void onFinallyError() {

    }

    @Override
    public void onServerError() {
        if (isViewValid()) {
            showErrorResource(R.string.error_server);
        }
    }

    @Override
    public void onTimeoutError() {
        if (isViewValid()) {
            showErrorResource(R.string.error_message_server_is_not_available);
        }
    }

    @Override
    public void onUnknownError(String message) {
        if (isViewValid()) {
            if (!TextUtils.isEmpty(message)) {
                showErrorMessage(message);
            } else {
                showErrorResource(R.string.error_unknown);
            }
        }
    }

    private void showErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.action_ok, this.okListener);
        builder.setPositiveButton(R.string.action_retry, this.retryListener);
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Public and non-final, so a subclass can override it to stop dialogs, for example once the
     * context can no longer show one.
     */
    public boolean isViewValid() {
        return true;
    }
}
