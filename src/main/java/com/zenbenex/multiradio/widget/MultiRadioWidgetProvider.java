/*
 * Keeps a home-screen widget in step with playback broadcasts. onReceive acts only on the
 * navigation update action. It builds a fresh RemoteViews from the widget layout, fills play/pause
 * visibility, titles and button intents from the intent's extras, and pushes the result to every
 * instance of the widget. When the broadcast carries an image, a WidgetBitmapListener later sets
 * the cover on that same RemoteViews and pushes it again. onUpdate, called by the system, only
 * wires the buttons, so text and image keep the layout's defaults until a navigation update
 * arrives.
 */
package com.zenbenex.multiradio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.appimpl.PicassoImageProvider;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radiostreaming.service.MultiService;
import com.multiradio.R;

public class MultiRadioWidgetProvider extends AppWidgetProvider {

    static String TAG = "PlayWidgetProvider";
    /**
     * Defaults to false, so log writes nothing until this is set to true; null messages are
     * skipped either way.
     */
    static boolean logEnabled;

    /**
     * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent matching the same intent before making
     * a new one, so each refresh hands the widget new intents.
     */
    private final int pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
    private final int requestCode = 0;

    public static void log(String string) {
        if (logEnabled && string != null) {
            Log.i(TAG, string);
        }
    }

    /**
     * Addresses the widget by provider class rather than by ids, so all placed instances receive
     * the same views.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, MultiRadioWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        log("onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        log("onEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared only after MultiService.filterActionByPackage has mapped it; any
        // other action goes straight to the base class.
        String action = MultiService.filterActionByPackage(intent.getAction(), context);
        if ("navigation.EVENT_NAVIGATION_UPDATE".equals(action)) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

            boolean isPlaying = intent.getBooleanExtra("com.multiradio.navigation.FIELD_IS_ACTIVE", false);
            setPlayingState(remoteViews, isPlaying);

            String listName = intent.getStringExtra("com.multiradio.navigation.FIELD_PAGE_TITLE");
            String songName = intent.getStringExtra("com.multiradio.navigation.FIELD_TITLE");
            String stationName = intent.getStringExtra("com.multiradio.navigation.FIELD_SOURCE");

            // A missing page title falls back to the app name; missing song and station names are
            // passed on as null.
            if (listName == null) {
                listName = context.getString(R.string.app_name);
            }

            String image = intent.getStringExtra("com.multiradio.navigation.FIELD_IMAGE");
            boolean isRecording = intent.getBooleanExtra("com.multiradio.navigation.FIELD_IS_RECORDING", false);
            // The cover is fetched asynchronously, so this branch leaves the image view unset. The
            // listener applies the bitmap and pushes the views a second time once the fetch
            // answers.
            if (image != null) {
                Resources resources = context.getResources();
                float dimensionPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, resources.getDisplayMetrics());

                PicassoImageProvider imageProvider = new PicassoImageProvider(context);
                WidgetBitmapListener callback = new WidgetBitmapListener(this, remoteViews, context);
                imageProvider.getImage(image, callback);
            } else {
                // With no image, the launcher icon stands in as the cover.
                setCoverImage(remoteViews, null);
            }

            setTrackInfo(remoteViews, listName, songName, stationName);
            setPendingIntents(context, remoteViews);

            // This push goes out before any cover fetch completes and carries the text, play state
            // and buttons.
            pushWidgetUpdate(context, remoteViews);
        }

        // Passing every intent on lets the base class turn the system's widget broadcasts into
        // onUpdate, onEnabled and onDisabled calls.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        log("onUpdate");

        // A new RemoteViews holds only what is set on it, so these instances get working buttons
        // but no track text until a navigation update.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        setPendingIntents(context, remoteViews);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    private void setTrackInfo(RemoteViews remoteViews, String listName, String songName, String stationName) {
        remoteViews.setTextViewText(R.id.listName, listName);
        remoteViews.setTextViewText(R.id.tvSongName, songName);
        remoteViews.setTextViewText(R.id.tvStationName, stationName);
    }

    private void setPlayingState(RemoteViews remoteViews, boolean playing) {
        // Exactly one of the two buttons is visible: pause while playing, play otherwise.
        remoteViews.setViewVisibility(R.id.btnPlay, playing ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.btnPause, playing ? View.VISIBLE : View.GONE);
    }

    /**
     * Package-private so WidgetBitmapListener can call it; a null bitmap shows the launcher icon
     * instead.
     */
    void setCoverImage(RemoteViews remoteViews, Bitmap bitmap) {
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.ivImage, bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.ivImage, R.mipmap.ic_launcher);
        }

    }

    /**
     * Each control button starts MultiRadioService with its own action, and tapping the right
     * panel opens MainActivity. All five share request code 0. The four service intents still
     * yield separate PendingIntents because their actions differ, and intent matching takes the
     * action into account.
     */
    private void setPendingIntents(Context context, RemoteViews remoteViews) {
        Intent start = new Intent(context, MultiRadioService.class);
        start.setAction(context.getPackageName() + ".navigation.ACTION_PLAY");

        Intent stop = new Intent(context, MultiRadioService.class);
        stop.setAction(context.getPackageName() + "navigation.ACTION_STOP");

        Intent next = new Intent(context, MultiRadioService.class);
        next.setAction(context.getPackageName() + ".navigation.ACTION_PLAY_NEXT");

        Intent prev = new Intent(context, MultiRadioService.class);
        prev.setAction(context.getPackageName() + "navigation.ACTION_PLAY_PREV");

        PendingIntent playPendingIntent = PendingIntent.getService(context, requestCode, start, pendingIntentFlags);
        PendingIntent stopPendingIntent = PendingIntent.getService(context, requestCode, stop, pendingIntentFlags);
        PendingIntent nextPendingIntent = PendingIntent.getService(context, requestCode, next, pendingIntentFlags);
        PendingIntent prevPendingIntent = PendingIntent.getService(context, requestCode, prev, pendingIntentFlags);

        Intent main = new Intent(context, MainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, requestCode, main, pendingIntentFlags);

        remoteViews.setOnClickPendingIntent(R.id.btnPlay, playPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btnPause, stopPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btnPrev, prevPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.rightPannel, mainPendingIntent);
    }
}
