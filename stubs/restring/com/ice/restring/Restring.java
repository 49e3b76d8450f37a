/*
 * A synchronized map of per-language tables is the only state: setStrings fills it, and the
 * wrapped resources and the inflation interceptor read it on every lookup. A change therefore
 * shows in text fetched or inflated afterwards, but not in views already on screen.
 */
package com.ice.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A stand-in for the Restring library (com.ice.restring), written from its callers
 * ({@code MultiRadioApp}, {@code Localizer}, {@code AppBaseActionBarActivity}, {@code MultiRadioService}):
 * runtime overrides of string resources, one table per language, keyed by the resource's entry
 * name. A context from {@link #wrapContext} answers {@code getString(id)} and {@code getText(id)}
 * with the table of the current default language ({@code Locale.getDefault().getLanguage()}) when it
 * holds the entry name of {@code id}, else with the app's own text; its inflater (ViewPump) does the
 * same for the text and hint that a layout gives a text view by a string resource.
 */
public class Restring {

    private static final Map<String, Map<String, String>> tables = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

    /** Installs the inflation hook; the tables are kept in memory only. */
    public static void init(Context context, RestringConfig restringConfig) {
        // Neither argument is read, so no table is ever loaded from storage. Every table stays
        // empty until setStrings is called, on each start.
        ViewPump.init(ViewPump.builder().addInterceptor(new RewordInterceptor()).build());
    }

    /** Replaces the table of {@code language}. */
    public static void setStrings(String language, Map<String, String> strings) {
        tables.put(language, strings);
    }

    public static ContextWrapper wrapContext(Context base) {
        final Resources resources = new RestringResources(base.getResources());
        return ViewPumpContextWrapper.wrap(new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
    }

    /** The override of the entry {@code name} for the current language, or null. */
    static String getString(String name) {
        Map<String, String> table = tables.get(Locale.getDefault().getLanguage());
        return table != null ? table.get(name) : null;
    }

    /** Gives each inflated text view the table's text and hint for the string resources that its layout names. */
    private static class RewordInterceptor implements Interceptor {

        private static final String ANDROID = "http://schemas.android.com/apk/res/android";

        @Override
        public InflateResult intercept(Chain chain) {
            InflateResult result = chain.proceed(chain.request());
            if (result.view() instanceof TextView) {
                TextView view = (TextView) result.view();
                String text = reword(view, result.attrs(), "text");
                if (text != null) {
                    view.setText(text);
                }
                String hint = reword(view, result.attrs(), "hint");
                if (hint != null) {
                    view.setHint(hint);
                }
            }
            return result;
        }

        /** The override of the string resource that the attribute names, or null. */
        private static String reword(TextView view, AttributeSet attrs, String attribute) {
            int id = attrs.getAttributeResourceValue(ANDROID, attribute, 0);
            return id != 0 ? Restring.getString(view.getResources().getResourceEntryName(id)) : null;
        }
    }

    /** The app's resources, with string lookups by id answered from the tables first. */
    private static class RestringResources extends Resources {

        /** Shares the base's implementation and class loader, so layouts inflate as with the base. */
        RestringResources(Resources base) {
            super(base.getClassLoader());
            setImpl(base.getImpl());
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            String value = Restring.getString(getResourceEntryName(id));
            return value != null ? value : super.getText(id);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            return getText(id).toString();
        }
    }
}
