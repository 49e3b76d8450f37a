/*
 * Advances the slide view's pager by one page with wraparound, unless the pager has been touched,
 * and then posts itself again.
 */
package com.zenbenex.multiradio.views;

class SlideViewAutoScroller implements Runnable {

    final SlideView slideView;

    SlideViewAutoScroller(SlideView slideView) {
        super();
        this.slideView = slideView;
    }

    @Override
    public void run() {
        if (!slideView.isTouched) {
            // The modulo wraps the last page back to the first; for example, with 3 pages, page 2
            // goes to page 0.
            slideView.viewPager.setCurrentItem((slideView.viewPager.getCurrentItem() + 1) % slideView.viewPager.getAdapter().getCount(), true);
        }
        // always reschedule so the pager scrolls again in 2 seconds
        slideView.handler.postDelayed(slideView.slideRunnable, 2000);
    }
}
