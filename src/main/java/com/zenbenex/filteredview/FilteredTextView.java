/*
 * Sends a text view's background through a DrawableFilter instead of installing it directly.
 * setBackgroundDrawable passes each drawable to the filter once the filter exists.
 * setSuperDrawable, the FilterListener callback, is what finally sets a background on TextView.
 * The constructor reinstalls the background that the superclass set before the filter was created.
 */
package com.zenbenex.filteredview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose background is tinted by a DrawableFilter read from the imageFilterColor and
 * imageFilterMode attributes.
 */
public class FilteredTextView extends TextView implements DrawableFilter.FilterListener {

	private DrawableFilter drawableFilter;

	public FilteredTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawableFilter = DrawableFilter.create(context, attrs, this);
		// The View constructor set the background before the filter existed, so it is applied
		// again through the filter.
		Drawable background = getBackground();
		if (background != null) {
			super.setBackgroundDrawable(null);
			setBackgroundDrawable(background);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		// Null while the View constructor runs, so backgrounds set there go straight to the
		// superclass.
		if (drawableFilter != null) {
			drawableFilter.setViewDrawable(this, background);
		} else {
			super.setBackgroundDrawable(background);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setSuperDrawable(Drawable resultDrawable) {
		super.setBackgroundDrawable(resultDrawable);
	}
}
