/*
 * Two callbacks, with no arguments, for the player's back and options actions.
 */
package com.zenbenex.multiradio.activities;

/**
 * Receives the player's back and options actions. Implemented by the player container fragment.
 */
public interface PlayerNavigationListener {

    void onBackClick();

    void onOptionsClick();
}
