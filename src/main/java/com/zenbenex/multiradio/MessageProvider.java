/*
 * Declares one no-argument callback whose behaviour rests wholly with implementers.
 */
package com.zenbenex.multiradio;

public interface MessageProvider {
    public void checkMessage();
}
