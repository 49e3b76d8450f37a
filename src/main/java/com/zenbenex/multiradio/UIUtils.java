/*
 * Resolves theme attributes to colors, drawable resource ids and drawables. The methods that take
 * a style wrap the context in a ContextThemeWrapper for that style, and the others use the
 * context's own theme. Lookups follow references, and an unresolved attribute yields white or
 * resource id 0.
 */
package com.zenbenex.multiradio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

public class UIUtils {
    public static int getThemeColor(Context context, int style, @AttrRes int attrColor) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, style);
        TypedValue value = new TypedValue();
        // Accepts only the four packed integer color types. An unresolved attribute or any other
        // value type falls back to white.
        if (wrapper.getTheme().resolveAttribute(attrColor, value, true)) {
            if (value.type == TypedValue.TYPE_INT_COLOR_RGB8 || value.type == TypedValue.TYPE_INT_COLOR_RGB4 || value.type == TypedValue.TYPE_INT_COLOR_ARGB4 || value.type == TypedValue.TYPE_INT_COLOR_ARGB8)
                return value.data;
        }

        return Color.WHITE;
    }

    public static Drawable getThemeDrawableFromAttrOrRes(Context context,
                                                         @AttrRes int attr,
                                                         @DrawableRes int fallbackRes) {
        Drawable d = null;
        int resId = getThemeDrawableRes(context, attr);
        // A resource id of 0 means the attribute did not resolve to a resource, so the fallback
        // drawable is loaded with the same theme.
        if(resId != 0) {
            d = ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
        }else {
            d = ResourcesCompat.getDrawable(context.getResources(), fallbackRes, context.getTheme());
        }
        return d;
    }

    /**
     * Returns 0 when the attribute is not found in the context's theme, and
     * getThemeDrawableFromAttrOrRes treats that as missing.
     */
    public static int getThemeDrawableRes(Context context, @AttrRes int attrDrawable) {
        TypedValue value = new TypedValue();
        if(context.getTheme().resolveAttribute(attrDrawable, value, true)){
            return value.resourceId;
        }
        return 0;
    }

    /**
     * Same lookup as the overload above, but against the given style instead of the context's
     * theme.
     */
    public static int getThemeDrawableRes(Context context, int style, @AttrRes int attrDrawable) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, style);
        TypedValue value = new TypedValue();
        if(wrapper.getTheme().resolveAttribute(attrDrawable, value, true)){
            return value.resourceId;
        }
        return 0;
    }
}
