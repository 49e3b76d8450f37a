/*
 * Cycles a click counter through stateCount values and shows each value as the image level,
 * sending every image through a DrawableFilter. The constructor reads stateCount first, then
 * creates the filter, reinstalls the source image through it, and sets level 0. Each click steps
 * the state, updates the level, and notifies the listener before normal click handling runs.
 * setSuperDrawable, the FilterListener callback, is the only path that installs an image on
 * ImageView.
 */
package com.zenbenex.filteredview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbenex.filtered_view.R;

/**
 * ImageView that cycles through stateCount states (attribute stateCount, 2 when absent). A click
 * moves to the next state, wrapping to 0, and tells the OnStateChangeListener; setState does not.
 * The state is the image level, so a level-list drawable shows one image per state. The image is
 * tinted by a DrawableFilter read from the imageFilterColor and imageFilterMode attributes.
 */
public class MultiCheckableImageView extends ImageView implements DrawableFilter.FilterListener {

	public interface OnStateChangeListener {
		void onStateChanged(MultiCheckableImageView view, int state);
	}

	private int stateCount;
	private int state;
	private OnStateChangeListener onStateChangeListener;
	private DrawableFilter drawableFilter;

	public MultiCheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiCheckable);
		stateCount = a.getInt(R.styleable.MultiCheckable_stateCount, 2);
		a.recycle();
		setClickable(true);
		drawableFilter = DrawableFilter.create(context, attrs, this);
		// The ImageView constructor set the source image before the filter existed, so it is
		// applied again through the filter.
		Drawable drawable = getDrawable();
		if (drawable != null) {
			super.setImageDrawable(null);
			setImageDrawable(drawable);
		}
		// Sets level 0 on the reinstalled drawable, so a level-list starts on its first image.
		setImageLevel(state);
	}

	public void setState(int state) {
		// Does no range check and no change test: any value is stored and used as the image level,
		// and the listener is not called.
		this.state = state;
		setImageLevel(state);
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		onStateChangeListener = listener;
	}

	@Override
	public boolean performClick() {
		// With stateCount 3, clicks go 0, 1, 2, 0, and the listener gets the value after the step.
		setState((state + 1) % stateCount);
		if (onStateChangeListener != null) {
			onStateChangeListener.onStateChanged(this, state);
		}
		return super.performClick();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Null during the ImageView constructor, which sets the source image before this class's
		// fields exist.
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
