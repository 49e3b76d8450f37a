/*
 * EditText that takes its font from a typeface attribute naming a file under the assets fonts
 * folder. The attribute constructors read it outside edit mode, and setTypeface(String) resolves
 * it through the static cache in FontedTextViewCache shared with the other fonted views.
 */
package com.zenbenex.fontedview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.zenbenex.fontedtextview.R;

public class FontedEditTextView extends EditText {

	public FontedEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			setTypefaceFromAttrs(context, attrs);
		}
	}

	public FontedEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setTypefaceFromAttrs(context, attrs);
		}
	}

	public FontedEditTextView(Context context) {
		super(context);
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
			// A Typeface argument selects the framework's TextView overload rather than this
			// method, so the call does not recurse.
			setTypeface(FontedTextViewCache.typefaceCache.get(typefaceAssetPath));
		} else {
			Typeface tf;
			try {
				tf = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/" + typefaceAssetPath);
			} catch (Exception e) {
				// Returning before the put leaves the previous typeface in place and the name
				// uncached, so a later call retries the load.
				Log.v("AnyTextView",
						"Typeface " + typefaceAssetPath
								+ " not found, or could not be loaded. "
								+ "Showing default typeface.");
				return;
			}
			FontedTextViewCache.typefaceCache.put(typefaceAssetPath, tf);
			setTypeface(tf);
		}
	}

}
