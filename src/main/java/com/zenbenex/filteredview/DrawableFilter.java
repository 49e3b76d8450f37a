package com.zenbenex.filteredview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenbenex.filtered_view.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom filter that applies a color state list with a filter mode to a
 * drawable
 * 
 */
public class DrawableFilter {

	/**
	 * Callback, used to handle final result of filter processing
	 * 
	 */
	public interface FilterListener {
		/**
		 * Produced {@link Drawable} object is applied to view
		 * 
		 * @param resultDrawable
		 */
		public void setSuperDrawable(Drawable resultDrawable);
	}

	/**
	 * Built once at class load. Keys are the PorterDuff.Mode constant names, so an attribute value
	 * must match a name such as "SRC_ATOP" exactly, including case.
	 */
	private static Map<String, PorterDuff.Mode> filterModes = createDefaults();

	/**
	 * Build map of filter mode names to filter modes
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<String, PorterDuff.Mode> createDefaults() {
		Map<String, PorterDuff.Mode> defaults = new HashMap<String, PorterDuff.Mode>();
		for (Field field : PorterDuff.Mode.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				try {
					// The type check keeps only the mode constants. Other static fields of the
					// enum, such as its values array, are left out.
					if (field.getType() == PorterDuff.Mode.class)
						defaults.put(field.getName(),
								(PorterDuff.Mode) field.get(null));

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		return defaults;
	}

	public static PorterDuff.Mode getMode(Context context, final String mode) {
		// A null, unknown or misspelled mode name falls back to SRC_ATOP and does not throw.
		if (filterModes == null || mode == null
				|| !filterModes.containsKey(mode))
			return PorterDuff.Mode.SRC_ATOP;

		return filterModes.get(mode);
	}

	/**
	 * Build custom image filter from attributes-defined parameters such as
	 * filter color and filter mode
	 * 
	 * @param attrs
	 *            Attributes collection
	 * @param filterListener
	 *            callback object
	 * @return filter object
	 */
	public static DrawableFilter create(Context context, AttributeSet attrs,
			FilterListener filterListener) {

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageFilter);

		final String modeString = a
				.getString(R.styleable.ImageFilter_imageFilterMode);
		/** default color state from resources */
		final int colorsId = a.getResourceId(
				R.styleable.ImageFilter_imageFilterColor, 0);

		PorterDuff.Mode mode = getMode(context, modeString);
		ColorStateList colorStateList = null;

		/** try to get color state list from resources */
		if (colorsId != 0) {
			try {
				colorStateList = a
						.getColorStateList(R.styleable.ImageFilter_imageFilterColor);
			} catch (Exception ex) {
				colorStateList = null;
			}
		} else {

			// -666 marks the attribute as absent, so a literal color whose int value is -666 is
			// also treated as absent.
			int solidColor = a.getColor(
					R.styleable.ImageFilter_imageFilterColor, -666);
			if (solidColor != -666)
				colorStateList = new ColorStateList(new int[][] {
						new int[1] }, new int[] {
						solidColor });
		}
		/** release typed array held resources */
		a.recycle();

		// colorStateList may be null here. setViewDrawable then passes the drawable through
		// unwrapped.
		return new DrawableFilter(colorStateList, mode, filterListener);
	}

	private FilterListener filterListener;

	private ColorStateList colorStateList;

	private PorterDuff.Mode filterMode;

	public DrawableFilter(ColorStateList colorStateList, PorterDuff.Mode filterMode,
			FilterListener filterListener) {
		this.colorStateList = colorStateList;
		this.filterMode = filterMode;
		this.filterListener = filterListener;
	}

	public ColorStateList getColorStateList() {
		return colorStateList;
	}

	public PorterDuff.Mode getFilterMode() {
		return filterMode;
	}

	public FilterListener getFilterListener() {
		return filterListener;
	}

	public StateDrawable buildStateDrawable(Drawable drawable) {
		return new StateDrawable(drawable, colorStateList, filterMode);
	}

	public void setViewDrawable(View owner, Drawable drawable) {
		// With no listener, nothing is applied, not even the unwrapped drawable.
		if (filterListener != null) {
			// Padding is saved before the listener sets the drawable and restored afterwards. A
			// new drawable can replace the view's padding, and the view would lose its own.
			int pl = owner.getPaddingLeft();
			int pt = owner.getPaddingTop();
			int pr = owner.getPaddingRight();
			int pb = owner.getPaddingBottom();
			if (drawable != null && colorStateList != null)
				drawable = buildStateDrawable(drawable);

			filterListener.setSuperDrawable(drawable);
			owner.setPadding(pl, pt, pr, pb);
		}
	}

}
