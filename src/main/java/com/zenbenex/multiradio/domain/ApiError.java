/*
 * Holds only the message field from the error body; the field stays null when the body has no
 * message.
 */
package com.zenbenex.multiradio.domain;

/**
 * Body of a non-2xx response, {"message": "..."}, built by Gson.
 */
public class ApiError {
    public String message;

    public ApiError() {
    }
}
