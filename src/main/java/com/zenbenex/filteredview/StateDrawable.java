/*
 * Wraps a drawable so its tint follows the drawable state, and passes every other drawable
 * operation straight to the wrapped one. Each state change is sent to the inner drawable, then
 * applyColor looks up the state's color and installs it as a PorterDuff filter. applyColor does
 * this only when the color differs from the last one applied. As the inner drawable's callback,
 * the wrapper relays its invalidation and scheduling requests to the wrapper's own host.
 */
package com.zenbenex.filteredview;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable and filters it with the color that the color state list gives for the current
 * drawable state, using the given PorterDuff mode.
 */
public class StateDrawable extends Drawable implements Drawable.Callback {

	private final Drawable drawable;
	private final ColorStateList colorStateList;
	private final PorterDuff.Mode mode;
	private int currentColor;
	private boolean colorSet;

	public StateDrawable(Drawable drawable, ColorStateList colorStateList,
			PorterDuff.Mode mode) {
		// Mutated so the filter does not reach other drawables that share its resource state.
		this.drawable = drawable.mutate();
		this.colorStateList = colorStateList;
		this.mode = mode;
		// Makes the inner drawable's invalidate and schedule requests reach this wrapper, which
		// forwards them to its own host.
		this.drawable.setCallback(this);
		// Uses the state the wrapper holds before any setState, so the first tint is that state's
		// color, or the default color.
		applyColor(getState());
	}

	/**
	 * Sets the filter for the state's color. Returns whether the color changed.
	 */
	private boolean applyColor(int[] state) {
		int color = colorStateList.getColorForState(state,
				colorStateList.getDefaultColor());
		// colorSet makes the first call always install a filter, even when the color equals
		// currentColor's initial 0.
		if (colorSet && color == currentColor) {
			return false;
		}
		colorSet = true;
		currentColor = color;
		// Replaces any filter on the inner drawable, including one set through setColorFilter, at
		// the next color change.
		drawable.setColorFilter(color, mode);
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	public boolean isStateful() {
		// Always true, so the framework calls onStateChange and the tint can follow the state even
		// when the inner drawable is not stateful.
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean changed = drawable.setState(state);
		// applyColor sits first in the expression, so it runs even when the inner drawable reports
		// no change; a change on either side asks for a redraw.
		return applyColor(state) || changed;
	}

	@Override
	protected boolean onLevelChange(int level) {
		return drawable.setLevel(level);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		drawable.setBounds(bounds);
	}

	@Override
	public boolean getPadding(Rect padding) {
		return drawable.getPadding(padding);
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		drawable.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		invalidateSelf();
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		scheduleSelf(what, when);
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		unscheduleSelf(what);
	}
}
