/*
 * Loads typefaces from the assets fonts folder and keeps each in a static map keyed by its file
 * name, so fonted views reuse one Typeface per name. getTypeface resolves a name, setTypeface
 * applies it to a TextView only when it resolved, and setTypefaceFromAttrs reads the name from
 * layout attributes.
 */
package com.zenbenex.fontedview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenbenex.fontedtextview.R;

import java.util.HashMap;
import java.util.Map;

public class FontedTextViewCache {

	/** stores typefaces, preventing their loading from assets for several times */
	public static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	/**
	 * Returns null for a null name or a failed load; only successful loads are cached, so a
	 * missing font is retried on each call.
	 */
	public static Typeface getTypeface(Context context, String typefaceName) {
		if (typefaceName == null)
			return null;
		if (typefaceCache.containsKey(typefaceName)) {
			return typefaceCache.get(typefaceName);
		}

		Typeface tf;
		try {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/"
					+ typefaceName);
		} catch (Exception e) {
			Log.v("TextView", "Typeface " + typefaceName
					+ " not found, or could not be loaded. "
					+ "Showing default typeface");
			return null;
		}
		typefaceCache.put(typefaceName, tf);
		return tf;
	}

	public static void setTypeface(TextView view, String typefaceName) {
		Typeface tf = getTypeface(view.getContext(), typefaceName);
		if(tf != null) {
			view.setTypeface(tf);
		}
	}
	
	/**
	 * Switches the view to a software layer only on SDK 11 through 16; on other versions it does
	 * nothing.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void diasableHardwareAcceleration(TextView view) {
		int version = Build.VERSION.SDK_INT;
		if(version >= 11 && version < 17)
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public static void setTypefaceFromAttrs(TextView view, AttributeSet attrs) {
		TypedArray a = view.getContext().obtainStyledAttributes(attrs,
				R.styleable.FontedTextView);
		String typefaceAssetPath = a
				.getString(R.styleable.FontedTextView_typeface);
		if (!view.isInEditMode() && typefaceAssetPath != null) {
			setTypeface(view, typefaceAssetPath);
		}
		a.recycle();
	}

}
