/*
 * Offers a single operation: cancelling the request it stands for.
 */
package com.zenbenex.multiradio.domain;

/**
 * Handle of a pending DataProvider or ImageProvider request.
 */
public interface ProviderRequest {
    void cancel();
}
