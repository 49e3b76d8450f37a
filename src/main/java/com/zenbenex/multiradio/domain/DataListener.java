/*
 * A generic single-method callback, typed by the parsed result it receives.
 */
package com.zenbenex.multiradio.domain;

/**
 * Receives the parsed body of a successful request; the result may be null.
 */
public interface DataListener<T> {
    void onResponse(T result);
}
