/*
 * Marks the slide view as touched on any touch event on the pager, which makes the auto scroller
 * stop advancing pages.
 */
package com.zenbenex.multiradio.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class SlideViewTouchListener implements View.OnTouchListener {

    final SlideView slideView;

    SlideViewTouchListener(SlideView slideView) {
        super();
        this.slideView = slideView;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        slideView.isTouched = true;
        // Returning false leaves the event to the pager, so manual swiping still works.
        return false;
    }
}
