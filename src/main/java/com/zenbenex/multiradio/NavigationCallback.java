/*
 * Callback that passes a selected navigation item's integer id to implementers.
 */
package com.zenbenex.multiradio;

public interface NavigationCallback {

    public void onNavigationItemSelected(int id);
}
