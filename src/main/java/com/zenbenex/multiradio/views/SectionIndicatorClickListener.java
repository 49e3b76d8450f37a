/*
 * Turns a click into a toggle of the given indicator, which checks the indicator if it is
 * unchecked.
 */
package com.zenbenex.multiradio.views;

import android.view.View;

class SectionIndicatorClickListener implements View.OnClickListener {


    final SectionIndicator indicator;

    SectionIndicatorClickListener(SectionIndicator indicator) {
        super();
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        indicator.toggle();
    }
}
