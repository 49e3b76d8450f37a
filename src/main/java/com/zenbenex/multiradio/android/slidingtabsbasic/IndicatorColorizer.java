/*
 * Gives a SlidingTabLayout the same indicator color for every tab position and 0 for every divider
 * color, which as an ARGB int is fully transparent.
 */
package com.zenbenex.multiradio.android.slidingtabsbasic;

import com.zenbenex.multiradio.android.common.view.SlidingTabLayout;

class IndicatorColorizer implements SlidingTabLayout.TabColorizer {

    final int indicatorColor;

    final SlidingTabsBasicFragment fragment;

    IndicatorColorizer(SlidingTabsBasicFragment fragment, int color) {
        this.fragment = fragment;
        indicatorColor = color;
    }

    @Override
    public int getIndicatorColor(int position) {
        return indicatorColor;
    }

    @Override
    public int getDividerColor(int position) {
        return 0;
    }
}
