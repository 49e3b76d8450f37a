/*
 * Applies a typeface, resolved from the XML attributes through a shared font cache, to a filtered
 * toggle button.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbenex.filteredview.FilteredToggleButton;
import com.zenbenex.fontedview.FontedTextViewCache;

public class FontedFilteredToggleButton extends FilteredToggleButton {
    public FontedFilteredToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, where the font lookup does not run.
        if (!isInEditMode()) {
            FontedTextViewCache.setTypefaceFromAttrs(this, attrs);
        }
    }
}
