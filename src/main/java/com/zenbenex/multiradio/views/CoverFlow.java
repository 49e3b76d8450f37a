/*
 * A Gallery that draws cover art with depth: each child is scaled down and darkened by its
 * distance from the horizontal center, and the drawing order puts the selected child last so it
 * sits on top. init turns on static transformations, so the framework asks
 * getChildStaticTransformation for each child on every draw, measured against the center cached in
 * onSizeChanged. Programmatic scrolling goes through FlingRunnable, which steps a Scroller by
 * re-posting itself and, when done, re-centers on its target, possibly starting another fling. The
 * caller's item-selected listener is only stored in a field, because Gallery's own slot holds a
 * CoverFlowSelectionListener.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Scroller;

public class CoverFlow extends Gallery {

	/**
	 * Share of the view width used in getImageScale to size each image relative to the view
	 * height.
	 */
	public static final float IMAGE_SCALE = 0.23f;
	private boolean flingInterrupted;
	/**
	 * Counts children already placed after the selected one in the current drawing pass; reset
	 * when index 0 is asked for.
	 */
	private int drawnChildCount;
	private int maxRotationAngle = 30;
	/**
	 * Zero until the first onSizeChanged, so transformations before layout measure against x = 0.
	 */
	private int centerOfCoverflow;

	private FlingRunnable flinger = new FlingRunnable();
	/**
	 * Filled with the global visible rectangle in onSizeChanged and passed as the dirty region in
	 * invalidate.
	 */
	private Rect visibleRect = new Rect();
    private AbsListView.OnScrollListener scrollListener;
    AdapterView.OnItemSelectedListener itemSelectedListener;

    public CoverFlow(Context context) {
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Middle of the content area: width 1000 with paddings 20 and 40 gives 940 / 2 + 20 = 490.
	 */
	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private int getCenterOfGallery() {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		return (getWidth() - paddingLeft - paddingRight) / 2 + paddingLeft;
	}

	private static int getChildCenter(View child) {
		return child.getLeft() + child.getWidth() / 2;
	}

	/**
	 * Width 1000 and height 400 give 230 / 400 = 0.575; a measured height of 0 yields Infinity or
	 * NaN.
	 */
	private float getImageScale() {
		return (getMeasuredWidth() * IMAGE_SCALE * 1f) / getMeasuredHeight();
	}

	/**
	 * Draws the children left of the selection in order, then the right side from the far end
	 * inward, and the selection last. For 5 children with the selection at index 2, the order is
	 * 0, 1, 4, 3, 2.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (i == 0) {
			drawnChildCount = 0;
		}
		// Turns the adapter position into an index among the visible children.
		int selectedPosition = getSelectedItemPosition() - getFirstVisiblePosition();
		if (i == childCount - 1) {
			return selectedPosition;
		}
		else if (i >= selectedPosition) {
			drawnChildCount++;
			int result = childCount - drawnChildCount;
			if (result <= 0) result = 0;
			return result;
		}
		else {
			return i;
		}
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// The offset is counted in child widths: a center of 490 and a child centered at 290 and
		// 200 wide give 1.0. Children left of the center get positive values.
		int childCenter = getChildCenter(child);
		int childWidth = child.getWidth();

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == centerOfCoverflow) {
			// Each child must be an ImageView, or the cast throws ClassCastException.
			applyTransformation((ImageView) child, t, 0);
		}
		else {
			int rotationAngle = (centerOfCoverflow - childCenter);
			float rotationFloat = rotationAngle / (float) childWidth;
			applyTransformation((ImageView) child, t, rotationFloat);
		}
		// Returning true makes the framework apply t to this child.
		return true;
	}

	public int getMaxRotationAngle() {
		return maxRotationAngle;
	}

	/**
	 * Invalidates this view and all of its children.
	 */
	@Override
	public void invalidate() {
		// Also invalidates each child against visibleRect, which stays empty until onSizeChanged
		// has run.
		super.invalidate();
		for (int i = 0; i < getChildCount(); i++) {
			invalidateChild(getChildAt(i), visibleRect);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs on every touch event, keeping ancestors from taking over the gesture so horizontal
		// drags stay with this view.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Cached before super so the center is current by the time the next draw calls
		// getChildStaticTransformation.
		centerOfCoverflow = getCenterOfCoverflow();
		getGlobalVisibleRect(visibleRect);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Item spacing is taken from the first two children: going from position 3 to 5 with a 220 px
	 * step gives distance -440. With fewer than two children nothing moves, and the result is
	 * always false.
	 */
	public boolean scrollToChild(int position) {
		int currentPosition = getSelectedItemPosition();
		View firstChild = getChildAt(0);
		View secondChild = getChildAt(1);
		if (firstChild != null && secondChild != null) {
			int distance = (currentPosition - position) * (-firstChild.getLeft() + secondChild.getLeft());

			flinger.fling(distance, position);
		}
		return false;
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Reuses Gallery's key handling to move one item, passing a null event.
     */
    public void toLeft() {
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}

	public void toRight() {
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }

    /**
     * At offset 1.0 the tint is 1.0 * 228 * 0.6 = 136.8, giving a grey of 255 - 136 = 119. From an
     * offset of about 1.67 the tint caps at 228, giving a grey of 27. The scale is 1 / imageScale
     * / e^(0.4 * offset): with imageScale 0.575, that is 1.739 at the center and 1.166 at offset
     * 1.0.
     */
    private void applyTransformation(ImageView child, Transformation transformation, float rotationFloat) {
		Matrix imageMatrix = transformation.getMatrix();

		int imageHeight = child.getHeight();
		int imageWidth = child.getWidth();

        int fullGrade = 255;
        int total = 228;
        float scaleRate = 0.6f;
        float scaleBy = 0.4f;
		float absFloat = Math.abs(rotationFloat);
		float scaleFloat = getImageScale();
		float colorTint = absFloat * total * scaleRate;
		colorTint = (colorTint > total) ? total : colorTint;
		int tintGrade = fullGrade - (int) colorTint;
		TintFilter filter = new TintFilter(Color.rgb(tintGrade, tintGrade, tintGrade), PorterDuff.Mode.MULTIPLY);

		// Only replace the filter when the tint actually changed
		if (!filter.equals((TintFilter) child.getTag(child.getId()))) {
			child.setColorFilter(filter);
			child.setTag(child.getId(), filter);
		}
		imageMatrix.postScale((float) (1.f / scaleFloat / Math.exp(absFloat * scaleBy)),(float) (1.f / scaleFloat / Math.exp(absFloat * scaleBy)));

		// Integer halves, so an odd width of 201 gives a pivot at 100.
		float centerX = imageWidth / 2;
		float centerY = imageHeight / 2;
		// The pre and post translations move the pivot of the scale to the image center instead of
		// the top-left corner.
		imageMatrix.preTranslate(-centerX, -centerY);
		imageMatrix.postTranslate(centerX, centerY);
	}

	/**
	 * Called when a fling finishes. If the target is not selected yet, it scrolls toward it;
	 * otherwise it moves the selected view to the center, and only redraws once the distance is 0.
	 */
	private void centerOnPosition(int position) {
        if (getSelectedItemPosition() != position) {
            scrollToChild(position);
        } else {
            View projectedView = getSelectedView();

            if (projectedView != null) {
                int projectedPosition = getChildCenter(projectedView);
                int coverflowCenter = getCenterOfGallery();
                int distance = coverflowCenter - projectedPosition;
                if (distance != 0) {
                    flinger.fling(distance, position);
                } else {
                    redraw();
                }
            }
        }
	}

	private void redraw() {
		invalidate();
	}

	/**
	 * Only one instance exists, so a new fling cancels the pending steps of the previous one
	 * before starting.
	 */
	private class FlingRunnable implements Runnable {
		private Scroller scroller;
		private int lastX;
		private int position;

		public FlingRunnable() {
			scroller = new Scroller(getContext());
		}

		private void cancelCallbacks() {
			removeCallbacks(this);
		}

		@Override
		public void run() {
			// A zero scroll range ends the fling at once and re-centers.
			int remaining = computeHorizontalScrollRange();
			if (remaining == 0) {
				finish(true);
				return;
			}
			flingInterrupted = false;

			Scroller scroller = this.scroller;
			boolean more = scroller.computeScrollOffset();
			int x = scroller.getCurrX();

			// The step is the Scroller movement since the last frame, clamped to one content width
			// less a pixel: 939 for width 1000 with 60 px of padding.
			int delta = lastX - x;
			if (delta > 0) {
				delta = Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - 1, delta);
			}
			else {
				delta = Math.max(-(getWidth() - getPaddingRight() - getPaddingLeft() - 1), delta);
			}

			// Feeds the step into Gallery's scroll handling as a distance, with no motion events.
			CoverFlow.this.onScroll(null, null, -delta, 0);

			if (more && !flingInterrupted) {
				lastX = x;
				// Re-posting runs the next step on a later pass of the UI thread until the
				// Scroller reports it is done.
				CoverFlow.this.post(this);
			}
			else {
				finish(true);
			}
		}

		/**
		 * The target is stored even for distance 0, but then no step is posted, so finish and
		 * re-centering do not run.
		 */
		public void fling(int distance, int position) {
			this.position = position;

			if (distance == 0) return;

			cancelCallbacks();
			lastX = 0;

			// Scrolls by -distance over 400 ms, starting from x = 0, which matches lastX.
			scroller.startScroll(0, 0, -distance, 0, 400);

			CoverFlow.this.post(this);
		}

		/**
		 * With shouldCenter true, re-centering can start another fling when the selected view is
		 * still off center.
		 */
		protected void finish(boolean shouldCenter) {
			scroller.forceFinished(true);
			if (shouldCenter) {
				centerOnPosition(position);
			}
		}
	}

	/**
	 * Remembers its color and mode so two filters built for the same grey compare equal.
	 */
	static class TintFilter extends PorterDuffColorFilter {
		private int color;
		private PorterDuff.Mode mode;

		public TintFilter(int color, PorterDuff.Mode mode) {
			super(color, mode);
			this.color = color;
			this.mode = mode;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof TintFilter) {
				TintFilter other = (TintFilter) o;
				return this.color == other.color && this.mode == other.mode;
			}
			return super.equals(o);
		}
	}

    /**
     * The listener receives a null view, and getAdapter must be set whenever a scroll listener is
     * present.
     */
    final void notifyScroll() {
        if (scrollListener != null) {
            int firstVisibleItem = getFirstVisiblePosition();
            int visibleItemCount = getChildCount();
            int totalItemCount = getAdapter().getCount();
            scrollListener.onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void init() {
        setStaticTransformationsEnabled(true);

        // Installed through super because the override above only stores the caller's listener.
        super.setOnItemSelectedListener(new CoverFlowSelectionListener(this));
    }

}
