/*
 * Button that takes its font from a typeface attribute naming a file under the assets fonts
 * folder. The constructors given attributes read it outside edit mode, and setTypeface(String)
 * loads it once and shares it with the other fonted views through the static cache in
 * FontedTextViewCache.
 */
package com.zenbenex.fontedview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.zenbenex.fontedtextview.R;

public class FontedButton extends Button {

	public FontedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			setTypefaceFromAttrs(context, attrs);
		}
	}

	public FontedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setTypefaceFromAttrs(context, attrs);
		}
	}

	public FontedButton(Context context) {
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
	 * On a cache miss the font is loaded from assets; if that throws, the failure is logged, the
	 * current typeface stays and nothing is cached, so a later call with the same name tries the
	 * load again.
	 */
	public void setTypeface(String typefaceAssetPath) {
		if (FontedTextViewCache.typefaceCache
				.containsKey(typefaceAssetPath)) {
			setTypeface(FontedTextViewCache.typefaceCache.get(typefaceAssetPath));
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
