/*
 * RadioButton that takes its font from a typeface attribute naming a file under the assets fonts
 * folder. Outside edit mode, the constructors given attributes read it and hand it to
 * setTypeface(String), which reuses typefaces already loaded by any fonted view through the static
 * cache in FontedTextViewCache.
 */
package com.zenbenex.fontedview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioButton;

import com.zenbenex.fontedtextview.R;

public class FontedRadioButton extends RadioButton {

	public FontedRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			setTypefaceFromAttrs(context, attrs);
		}
	}

	public FontedRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setTypefaceFromAttrs(context, attrs);
		}
	}

	public FontedRadioButton(Context context) {
		super(context);
	}

	private void setTypefaceFromAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FontedTextView);
		String typefaceAssetPath = a
				.getString(R.styleable.FontedTextView_typeface);
		if (!isInEditMode()) {
			setTypeface(typefaceAssetPath);
		}
		a.recycle();
	}

	/**
	 * A hit applies the cached typeface; a miss loads it from assets and caches it. If loading
	 * throws, only a log line is written, the button keeps its current font and the name stays
	 * uncached for a retry.
	 */
	public void setTypeface(String typefaceAssetPath) {
		if (FontedTextViewCache.typefaceCache
				.containsKey(typefaceAssetPath)) {
			setTypeface(FontedTextViewCache.typefaceCache
					.get(typefaceAssetPath));
		} else {
			Typeface tf;
			try {
				tf = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/" + typefaceAssetPath);
			} catch (Exception e) {
				Log.v("AnyTextView", "Typeface " + typefaceAssetPath
						+ " not found, or could not be loaded. "
						+ "Showing default typeface in AnyTextView.");
				return;
			}
			FontedTextViewCache.typefaceCache.put(typefaceAssetPath, tf);
			setTypeface(tf);
		}
	}

}
