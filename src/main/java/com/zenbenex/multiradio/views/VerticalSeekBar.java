/*
 * Turns a seek bar vertical by swapping width and height during measuring and sizing, and by
 * rotating the canvas before drawing. Touches map the y coordinate to progress, with the top as
 * max. The bar registers itself as its own change listener and forwards events to the caller's
 * listener, with fromUser true only for changes driven by its own touch handling.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnSeekBarChangeListener changeListener;
    private boolean dispatchFromTouch = false;

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The bar listens to itself through the super setter; the override below stores a caller's
        // listener separately.
        super.setOnSeekBarChangeListener(this);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(this);
    }

    public VerticalSeekBar(Context context) {
        super(context);
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by the height draws the horizontal track
        // running bottom to top inside the tall view.
        c.rotate(-90f);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the two specs swapped, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The flag set in onTouchEvent replaces the base fromUser value.
        if (changeListener != null)
            changeListener.onProgressChanged(seekBar, progress, dispatchFromTouch);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes swapped sizes so the base bar lays out its track along the view's height, to
        // match the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null)
            changeListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null)
            changeListener.onStopTrackingTouch(seekBar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            // ACTION_DOWN falls through on purpose into the move and up handling, so a single tap
            // also sets progress.
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(event);
                invalidate();
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                super.onTouchEvent(event);
                // Inverts y so that the top is max: with max 100 and height 200, a touch at y 50
                // gives 100 - 25 = 75.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                // The flag is set only around this call, so the forwarded callback reports touch
                // changes as from the user.
                dispatchFromTouch = true;
                setProgress(progress);
                dispatchFromTouch = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                break;
        }
        // While the bar is enabled, every event is consumed, including actions not handled above.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Stores the caller's listener instead of replacing the bar's own registration.
        changeListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Replays the swapped size change so the base bar places the thumb for the new progress
        // using vertical dimensions.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
