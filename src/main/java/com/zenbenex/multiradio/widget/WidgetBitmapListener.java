/*
 * Receives the cover bitmap fetched for one widget refresh, applies it to the RemoteViews built
 * for that refresh, then pushes those views to the widget again.
 */
package com.zenbenex.multiradio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.zenbenex.multiradio.domain.BitmapListener;

class WidgetBitmapListener implements BitmapListener {

    private final MultiRadioWidgetProvider widgetProvider;
    private final RemoteViews remoteViews;
    private final Context context;

    WidgetBitmapListener(MultiRadioWidgetProvider widgetProvider, RemoteViews remoteViews, Context context) {
        this.widgetProvider = widgetProvider;
        this.remoteViews = remoteViews;
        this.context = context;
    }

    @Override
    public void onResponse(Bitmap bitmap, boolean isCached) {
        // A null bitmap falls back to the launcher icon; isCached is ignored.
        widgetProvider.setCoverImage(remoteViews, bitmap);
        MultiRadioWidgetProvider.pushWidgetUpdate(context, remoteViews);
    }
}
