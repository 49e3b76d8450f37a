/*
 * An ErrorHandler whose every callback, onFinallyError included, does nothing, so failures
 * reported to it are ignored.
 */
package com.zenbenex.multiradio.appimpl;

import com.zenbenex.multiradio.domain.ApiError;
import com.zenbenex.multiradio.domain.ErrorHandler;

/**
 * Handles every error silently.
 */
public class SilentErrorHandler implements ErrorHandler {

    /**
     * Holds no state, so one instance can be given to any number of requests.
     */
    public SilentErrorHandler() {
    }

    @Override
    public void onAPIError(ApiError error) {

    }

    @Override
    public void onConnectionError() {

    }

    @Override
    public void onParseError() {

    }

    @Override
    public void onServerError() {

    }

    @Override
    public void onTimeoutError() {

    }

    @Override
    public void onUnknownError(String message) {

    }

    @Override
    public void onFinallyError() {

    }
}
