/*
 * Declares a query for the activated state, a call to show an activation error, and registration
 * of listeners that receive the new activated flag.
 */
package com.zenbenex.multiradio;

public interface ActivationProvider {

    public boolean isActivated();
    public void showActivationError();

    public interface ActivationChangeListener {
        public void onActivationChanged(boolean activated);
    }

    public void addActivationListener(ActivationChangeListener listener);
    public void removeActivationListener(ActivationChangeListener listener);
}
