/*
 * Adds a checked state that a click toggles, and sends every image it is given through a
 * DrawableFilter. A click flips the state and refreshes the drawable state, which merges
 * state_checked in. It then notifies the listener before the normal click handling runs.
 * setImageDrawable hands the drawable to the filter once the filter exists. setSuperDrawable, the
 * FilterListener callback, is the only path that installs an image on ImageView itself.
 */
package com.zenbenex.filteredview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a checked state, exposed as the drawable state state_checked. A click toggles the
 * state and tells the OnCheckedChangeListener; setChecked does not. The image is tinted by a
 * DrawableFilter read from the imageFilterColor and imageFilterMode attributes.
 */
public class CheckableImageView extends ImageView implements DrawableFilter.FilterListener {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckableImageView view, boolean isChecked);
	}

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked;
	private OnCheckedChangeListener onCheckedChangeListener;
	private DrawableFilter drawableFilter;

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		drawableFilter = DrawableFilter.create(context, attrs, this);
		// The ImageView constructor set the source image before the filter existed, so it is
		// applied again through the filter.
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Cleared first, since ImageView may ignore a call that sets the drawable it already
			// holds.
			super.setImageDrawable(null);
			setImageDrawable(drawable);
		}
	}

	public void setChecked(boolean checked) {
		// An unchanged value skips refreshDrawableState.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener gets the new value: false
		// becomes true, and onCheckedChanged receives true.
		setChecked(!checked);
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, checked);
		}
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot so that mergeDrawableStates has room to add state_checked.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Null during the ImageView constructor, which sets the source image before this class
		// assigns its fields.
		if (drawableFilter != null) {
			drawableFilter.setViewDrawable(this, drawable);
		} else {
			super.setImageDrawable(drawable);
		}
	}

	@Override
	public void setSuperDrawable(Drawable resultDrawable) {
		super.setImageDrawable(resultDrawable);
	}
}
