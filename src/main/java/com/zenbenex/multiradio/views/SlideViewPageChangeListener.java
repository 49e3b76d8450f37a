/*
 * Listens to a ViewPager and passes only page selections on to the SlideView it holds; scroll
 * progress and scroll state changes are ignored.
 */
package com.zenbenex.multiradio.views;

import android.support.v4.view.ViewPager;

/**
 * Moves SlideView's indicator to the selected page.
 */
class SlideViewPageChangeListener implements ViewPager.OnPageChangeListener {

    final SlideView slideView;

    SlideViewPageChangeListener(SlideView slideView) {
        super();
        this.slideView = slideView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Gets the index of the page that has just become selected, whether by a swipe or by a
        // change made in code.
        slideView.onSlideSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
