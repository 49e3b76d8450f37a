/*
 * Forwards item-selection events from the adapter view to the CoverFlow's optional item listener,
 * and asks the flow to notify about a scroll after each selection.
 */
package com.zenbenex.multiradio.views;

import android.view.View;
import android.widget.AdapterView;

class CoverFlowSelectionListener implements AdapterView.OnItemSelectedListener {

    final CoverFlow flow;

    CoverFlowSelectionListener(CoverFlow aFlow) {
        super();
        flow = aFlow;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (flow.itemSelectedListener != null) {
            flow.itemSelectedListener.onItemSelected(parent, view, position, id);
        }
        // This runs whether or not a listener is set, so every selection triggers the scroll
        // notification.
        flow.notifyScroll();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (flow.itemSelectedListener != null) {
            flow.itemSelectedListener.onNothingSelected(parent);
        }
    }
}
