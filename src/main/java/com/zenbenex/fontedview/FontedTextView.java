/*
 * TextView whose attribute constructor, outside edit mode, applies the typeface attribute through
 * FontedTextViewCache; the context-only constructor sets no font.
 */
package com.zenbenex.fontedview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontedTextView extends TextView {

	public FontedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			FontedTextViewCache.setTypefaceFromAttrs(this, attrs);
		}
	}

	public FontedTextView(Context context) {
		super(context);
	}

}
