/*
 * Layout that pushes one typeface onto every TextView in its subtree, including nested ones and
 * TextView subclasses such as buttons. The typeface attribute is resolved through the shared cache
 * in FontedTextViewCache into the typeface field. onLayout then applies that field recursively, so
 * a typeface set by name reaches the children on the next layout pass rather than at once.
 */
package com.zenbenex.fontedview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenex.fontedtextview.R;

public class FontedLinearLayout extends LinearLayout {

	/**
	 * Stays null until a load succeeds; while it is null, onLayout leaves the children's fonts
	 * untouched.
	 */
	private Typeface typeface;

	public FontedLinearLayout(Context context) {
		super(context);
	}

	public FontedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setTypefaceFromAttrs(context, attrs);
		}
	}

	private void setTypefaceFromAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FontedTextView);
		String typefaceAssetPath = a
				.getString(R.styleable.FontedTextView_typeface);
		setTypeface(typefaceAssetPath);
		a.recycle();
	}

	public void setTypeface(String typefaceAssetPath) {
		if (FontedTextViewCache.typefaceCache
				.containsKey(typefaceAssetPath)) {
			typeface = FontedTextViewCache.typefaceCache
					.get(typefaceAssetPath);
		} else {
			try {
				typeface = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/" + typefaceAssetPath);
			} catch (Exception e) {
				// A failed load never assigns the field, so any previously loaded typeface keeps
				// being applied.
				Log.v("AnyTextView",
						"Typeface " + typefaceAssetPath
								+ " not found, or could not be loaded. "
								+ "Showing default typeface.");
				return;
			}
			FontedTextViewCache.typefaceCache.put(typefaceAssetPath, typeface);
		}
	}

	private void setTypeface(Typeface tf) {
		setTypeface(this, tf);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Reapplied on every layout, before the children are positioned, so children added later
		// also get the typeface. Without one, the children keep their own.
		if (typeface != null)
			setTypeface(typeface);
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Both checks run for each child, so a view that is both a TextView and a ViewGroup is styled
	 * and also searched; for this layout > FrameLayout > TextView, the recursion reaches the inner
	 * TextView.
	 */
	private void setTypeface(ViewGroup vg, Typeface typeface) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View nextChild = vg.getChildAt(i);
			if (nextChild instanceof TextView) {
				((TextView) nextChild).setTypeface(typeface);
			}
			if (nextChild instanceof ViewGroup) {
				setTypeface((ViewGroup) nextChild, typeface);
			}
		}
	}

}
