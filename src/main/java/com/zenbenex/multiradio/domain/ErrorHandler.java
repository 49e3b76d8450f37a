/*
 * One callback per kind of failure; only the API and unknown cases carry details, as the parsed
 * error body or a message string.
 */
package com.zenbenex.multiradio.domain;

/**
 * Failure side of a DataProvider request. onFinallyError follows every other error callback.
 */
public interface ErrorHandler {
    void onAPIError(ApiError error);
    void onConnectionError();
    void onParseError();
    void onServerError();
    void onTimeoutError();
    void onUnknownError(String message);
    void onFinallyError();
}
