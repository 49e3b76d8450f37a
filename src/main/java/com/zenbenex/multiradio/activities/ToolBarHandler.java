/*
 * Lets a screen hand a toolbar to its activity for use as the action bar.
 */
package com.zenbenex.multiradio.activities;

import android.support.v7.widget.Toolbar;

public interface ToolBarHandler {
    void setToolbar(Toolbar toolbar);
}
