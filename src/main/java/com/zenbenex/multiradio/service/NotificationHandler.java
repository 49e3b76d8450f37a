/*
 * Keeps one playback notification of a service in step with broadcast events from radio and media
 * players. onSendBroadcast maps each event action to an updater that caches titles, status,
 * recording state and cover art in fields. updateRadioPlayback or updateMediaPlayback then
 * rebuilds the notification through createNotification and either promotes the service to
 * foreground or posts the notification while leaving foreground. The playing flag blocks those
 * updates until some player reports PLAY, and removeNotification clears it again. notificationType
 * records which player last started, so a pause from the other player leaves the notification
 * alone.
 */
package com.zenbenex.multiradio.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.UIUtils;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.adapters.helpers.BaseViewHelper;
import com.zenbenex.multiradio.domain.ImageProvider;
import com.zenbenex.multiradio.domain.ProviderRequest;
import com.zenbenex.radio.service.handlers.ChannelHandler;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.RadioStreamData;
import com.zenbenex.radiostreaming.handlers.ServiceHandler;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;
import com.zenbenex.radiostreaming.service.MultiService;
import com.multiradio.R;

import javax.inject.Inject;

public class NotificationHandler implements ServiceHandler {
	/**
	 * sendNotificationClose prepends the package name to this suffix, and handleMessage compares
	 * the result of filterActionByPackage against the bare suffix.
	 */
	public static final String ACTION_NOTIFICATION_CLOSE = ".ACTION_NOTIFICATION_CLOSE";
	/**
	 * startForeground and notify use the same ID, so every update replaces one notification
	 * instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	public final static int NOTIFICATION_TYPE_RADIO = 1;
	public final static int NOTIFICATION_TYPE_MEDIA = 2;

	/**
	 * Last radio status, starting at STOP. It is package-private so CoverBitmapListener can
	 * rebuild with it.
	 */
	RadioPlayerHandler.RadioPlaybackStatus radioPlaybackStatus = RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP;
	private TrackPlayerHandler.MediaPlaybackStatus mediaPlaybackStatus = TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_STOP;
	/**
	 * Set by any PLAY status and cleared only by removeNotification. While it is false, status
	 * changes build nothing, so a STOP before anything has played posts no notification.
	 */
	private boolean playing = false;
	@Inject
	public ImageProvider imageProvider;
	private ProviderRequest imageRequest;
	/**
	 * Large icon for every rebuild. Media data updates and CoverBitmapListener both write it, so
	 * whichever writes last wins.
	 */
	Bitmap coverBitmap;

	/**
	 * Marks which player owns the notification. Only a PLAY status from that player sets it.
	 */
	private int notificationType = NOTIFICATION_TYPE_RADIO;
	private Service service;
	private Class<? extends Service> serviceClass;
	private String trackTitle;
	private String radioTitle;
	private String authorTrackTitle;
	private String mediaSource;
	private boolean recording;
	/**
	 * Used as the chronometer base while recording. onRecorderStatus stores it on every call.
	 */
	private long recorderStartupTime;

	public NotificationHandler(Service service) {
		// Injection fills imageProvider, which updateChannelInfo needs before it can request a
		// logo.
		MultiRadioApp.getInstance().getComponent().inject(this);
		this.service = service;
		// The runtime class of the service. The play, stop, next and prev intents target it, so
		// button taps return to this same service.
		this.serviceClass = service.getClass();
	}

	@Override
	public void release() {
		// Release drops foreground state and removes the notification through the same path as the
		// close action.
		removeNotification();
	}

	@Override
	public void handleMessage(Intent msg) {
		String action = MultiService.filterActionByPackage(msg.getAction(), service);
		// Any action other than the close action is ignored.
		switch(action){
			case ACTION_NOTIFICATION_CLOSE:
				removeNotification();
				break;
			default:
				break;
		}
	}

	/**
	 * Lets other components close the notification by delivering the close action to the given
	 * service class through startService.
	 */
	public static void sendNotificationClose(Context context, Class<?> serviceClass) {
		Intent intent = new Intent(context, serviceClass);
		intent.setAction(context.getPackageName() + ACTION_NOTIFICATION_CLOSE);
		context.startService(intent);
	}

	/**
	 * Posts or replaces the notification without touching foreground state.
	 */
	protected void showNotification (int notificationID, Notification notification) {
		NotificationManager notificationManager =
				(NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationID, notification);
	}

	/**
	 * notificationType picks the screen extra and the button layout. isPlaying picks pause versus
	 * play and whether the notification is ongoing. recording adds the "REC" info and a
	 * chronometer.
	 */
	protected Notification createNotification(int notificationType, String contentText, String radioTitle,
											  boolean isPlaying, boolean recording, long recorderStartTime,
											  Bitmap bitmap) {
		// Set up an intent so that tapping the notifications returns to this app:
		Intent intent = new Intent(service, MainActivity.class);
		// Composited over the theme background. A null or recycled cover gives null, so no large
		// icon is set.
		bitmap = applyThemeBackground(bitmap);
		String title = service.getString(R.string.app_name);
		// The extra tells MainActivity which screen to expand. A type other than the two constants
		// adds no extra.
		if (notificationType == NOTIFICATION_TYPE_MEDIA) {
			intent.putExtra("expand_screen", "track_list");
		}
		if (notificationType == NOTIFICATION_TYPE_RADIO) {
			intent.putExtra("expand_screen", "radio");
		}
		// Building a back stack means that pressing back after a tap follows MainActivity's
		// declared parent activities.
		TaskStackBuilder taskBuilder = TaskStackBuilder.create(service);

		/* Adds the back stack */
		taskBuilder.addParentStack(MainActivity.class);

		/* Adds the Intent to the top of the stack */
		taskBuilder.addNextIntent(intent);

		/* Gets a PendingIntent containing the entire back stack */
		PendingIntent pendingIntent = taskBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

		// Make a PendingIntent for 'Play' and 'Stop' actions
		Intent playIntent = new Intent(service, serviceClass);
		playIntent.setAction(".navigation.ACTION_PLAY");
		playIntent.setPackage(service.getPackageName());
		// All four action intents use request code 0 but different actions, so their
		// PendingIntents stay distinct. FLAG_CANCEL_CURRENT replaces the earlier one on each
		// rebuild.
		PendingIntent playPendingIntent = PendingIntent.getService(service, 0, playIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Intent stopIntent = new Intent(service, serviceClass);
		stopIntent.setAction("navigation.ACTION_STOP");
		stopIntent.setPackage(service.getPackageName());
		PendingIntent stopPendingIntent = PendingIntent.getService(service, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Make a PendingIntent for 'Next' & 'Prev' actions
		Intent nextIntent = new Intent(service, serviceClass);
		nextIntent.setAction(".navigation.ACTION_PLAY_NEXT");
		nextIntent.setPackage(service.getPackageName());
		PendingIntent nextPendingIntent = PendingIntent.getService(service, 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Intent prevIntent = new Intent(service, serviceClass);
		prevIntent.setAction("navigation.ACTION_PLAY_PREV");
		prevIntent.setPackage(service.getPackageName());
		PendingIntent prevPendingIntent = PendingIntent.getService(service, 0, prevIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Build the notification for Android:
		NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26. Creating a channel whose ID already exists
		// does not reset its sound or importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // > api 25
			createChannel(notificationManager);
		}
		// The channel ID is the package name, which matches the ID createChannel registers.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(service, service.getPackageName());
		// A fixed when of 0 keeps the timestamp the same across rebuilds unless recording replaces
		// it below.
		builder.setSmallIcon(R.drawable.ic_notification).setPriority(Notification.PRIORITY_MAX)
				.setContentTitle(title)
				.setContentText(contentText)
				.setContentInfo( recording ? "REC" : "")
				.setTicker(contentText)
				.setWhen(0)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
		;

		// The notification is ongoing only while playing, so a paused notification can be swiped
		// away.
		if (isPlaying)
			builder.setOngoing(true);
		// The media layout is prev, play/pause, next, and the compact view shows all three through
		// indexes 0, 1 and 2.
		if (notificationType == NOTIFICATION_TYPE_MEDIA) {
			if (isPlaying) {
				builder.addAction(R.drawable.ic_stat_prev, "", prevPendingIntent);
				builder.addAction(R.drawable.ic_stat_pause, "", stopPendingIntent);
				builder.addAction(R.drawable.ic_stat_next, "", nextPendingIntent);
			} else {
				builder.addAction(R.drawable.ic_stat_prev, "", prevPendingIntent);
				builder.addAction(R.drawable.ic_stat_play, "", playPendingIntent);
				builder.addAction(R.drawable.ic_stat_next, "", nextPendingIntent);
			}
			builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2));
		}
		// Radio shows a single play or pause button, which is index 0 in the compact view.
		if (notificationType == NOTIFICATION_TYPE_RADIO) {
			if (isPlaying) {
				builder.addAction(R.drawable.ic_stat_pause, "", stopPendingIntent);
				builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0));
			} else {
				builder.addAction(R.drawable.ic_stat_play, "", playPendingIntent);
			}
			builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0));
		}
		// The when value becomes the recorder start time, so the chronometer counts up the elapsed
		// recording time from it.
		if (recording)
			// Recording
			builder.setUsesChronometer(true)
					.setWhen(recorderStartTime);
		if (bitmap != null) {
			builder.setLargeIcon(bitmap);
		}
		builder.setContentIntent(pendingIntent);
		return builder.build();
	}

	@Override
	public void onSendBroadcast(Intent msg) {
		String action = MultiService.filterActionByPackage(msg.getAction(), service);
		// Dispatch runs in two steps: action suffix to id, then id to updater. An unmatched action
		// leaves id at -1, and neither switch then does anything.
		int id = -1;
		switch (action) {
			case ".EVENT_RECORDER_STATUS":
				id = 0;
				break;
			case ".EVENT_RADIO_INFO":
				id = 1;
				break;
			case ".EVENT_PLAYBACK_STATUS":
				id = 2;
				break;
			case ".EVENT_MEDIA_PLAYBACK_DATA":
				id = 3;
				break;
			case ".EVENT_MEDIA_PLAYBACK_STATUS":
				id = 4;
				break;
			case ".EVENT_CHANNEL_INFO":
				id = 5;
				break;
		}
		switch (id) {
			case 0:
				onRecorderStatusIntent(msg);
				break;
			case 1:
				updateRadioInfo(msg);
				break;
			case 2:
				updateRadioStatus(msg);
				break;
			case 3:
				updateMediaData(msg);
				break;
			case 4:
				updateMediaStatus(msg);
				break;
			case 5:
				updateChannelInfo(msg);
				break;
		}
	}

	private void updateMediaData(Intent msg) {
		TrackPlayerHandler.MediaPlaybackData data = (TrackPlayerHandler.MediaPlaybackData) msg.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_DATA");
		// This expects the data extra to be present. A null currentMedia leaves every cached field
		// and the notification unchanged.
		MediaData mediaData = data.currentMedia;
		if (mediaData != null) {
			this.authorTrackTitle = mediaData.getAuthorTrackString();
			this.mediaSource = data.currentMedia.source;
			if (mediaData.hasCover) {
				// The cover is decoded from the media itself. The else branch clears it so that a
				// channel logo or an earlier cover does not stay on a track that has no cover.
				this.coverBitmap = BaseViewHelper.getMediaBitmap(mediaData);
			} else {
				this.coverBitmap = null;
			}
			// The refresh uses the last media status. It does nothing unless playing is set.
			updateMediaPlayback(mediaPlaybackStatus);
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void createChannel(NotificationManager notificationManager) {
		String packageName = service.getPackageName();
		String channelName = "Radio";
		String channelDescription = "Notifications for talking";

		NotificationChannel notificationChannel = new NotificationChannel(packageName, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		notificationChannel.setDescription(channelDescription);
		notificationChannel.enableLights(false);
		notificationChannel.setLightColor(Color.BLUE);
		// Sound, vibration and lights are off, so the frequent rebuilds stay silent.
		notificationChannel.setSound(null, null);
		notificationChannel.enableVibration(false);

		notificationManager.createNotificationChannel(notificationChannel);
	}

	private void updateChannelInfo(Intent msg) {
		// A missing extra or a logo that is null or empty keeps the current cover. Otherwise the
		// loaded image reaches CoverBitmapListener, which updates coverBitmap and rebuilds the
		// radio notification.
		ChannelHandler.ChannelInfo info = (ChannelHandler.ChannelInfo) msg.getSerializableExtra(".FIELD_CHANNEL_INFO");
		if (info != null) {
			String logo = info.channelData.logo;
			if (!TextUtils.isEmpty(logo)) {
				imageRequest = imageProvider.getImage(logo, new CoverBitmapListener(this));
			}
		}
	}

	private void updateMediaStatus(Intent msg) {
		// Without the status extra, both the cached status and the notification stay as they were.
		if (msg.hasExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_STATUS")) {
			this.mediaPlaybackStatus = (TrackPlayerHandler.MediaPlaybackStatus) msg.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_STATUS");
			updateMediaPlayback(mediaPlaybackStatus);
		}
	}

	private void updateRadioStatus(Intent msg) {
		// Without the status extra, both the cached status and the notification stay as they were.
		if(msg.hasExtra("com.zenbenex.radiostreaming.FIELD_PLAYBACK_STATUS")){
			this.radioPlaybackStatus = (RadioPlayerHandler.RadioPlaybackStatus)
					msg.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_PLAYBACK_STATUS");
			updateRadioPlayback(radioPlaybackStatus);
		}
	}

	private void updateRadioInfo(Intent msg) {
		// The track title becomes the notification's content text, and the rebuild reuses the last
		// known radio status.
		String title = msg.getStringExtra("com.zenbenex.radiostreaming.FIELD_RADIO_TRACK_TITLE");
		RadioStreamData tag = (RadioStreamData) msg.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_RADIO_STREAM_DATA");
		this.trackTitle = title;
		this.radioTitle = tag.radioTitle;
		updateRadioPlayback(radioPlaybackStatus);
	}

	public void onRecorderStatusIntent(Intent msg) {
		// When the extras are missing, the values default to not recording and a start time of 0.
		boolean recorderStatus = msg.getBooleanExtra("com.zenbenex.radiostreaming.FIELD_RECORDER_STATUS", false);
		long recorderStartupTime = msg.getLongExtra("com.zenbenex.radiostreaming.FIELD_RECORDER_STARTUP_TIME", 0);
		onRecorderStatus(recorderStatus, recorderStartupTime);
	}

	/**
	 * The start time is stored on every call, but the notification is rebuilt only when the
	 * recording flag flips. For example, two calls with true in a row post only once. Starting
	 * forces the playing layout, and stopping falls back to the radio status. Both cases post
	 * through notify with the current notificationType and do not check playing.
	 */
	public void onRecorderStatus(boolean recording, long recorderStartupTime) {
		this.recorderStartupTime = recorderStartupTime;
		if (this.recording != recording) {
			this.recording = recording;
			if (recording) {
				// Build the notification for Android:
				Notification notification = createNotification(notificationType, getTrackTitle(), getRadioTitle(), true, true, recorderStartupTime, coverBitmap);
				showNotification(NOTIFICATION_ID, notification);
			} else {
				// Build the notification for Android:
				Notification notification = createNotification(notificationType, getTrackTitle(), getRadioTitle(), isRadioPlaying(), false, recorderStartupTime, coverBitmap);
				showNotification(NOTIFICATION_ID, notification);
			}
		}
	}

	/**
	 * Draws the theme background under the cover into a new bitmap the size of the cover, so
	 * transparent parts of the cover show the background.
	 */
	private Bitmap applyThemeBackground(Bitmap bitmap) {
		Bitmap bg;
		if (bitmap == null) {
			return null;
		}
		if (bitmap.isRecycled()) {
			return null;
		}
		int bgRes = UIUtils.getThemeDrawableRes(service, R.style.AppTheme, R.attr.track_list_cover_background);
		Integer bgColor = null;
		// A resource of 0 means the theme attribute holds no drawable, so it is read as a color
		// instead.
		if (bgRes != 0) {
			bg = BitmapFactory.decodeResource(service.getResources(), bgRes);
		} else {
			bgColor = UIUtils.getThemeColor(service, R.style.AppTheme, R.attr.track_list_cover_background);
			bg = null;
		}
		// getConfig can return null, and createBitmap needs a config, so ARGB_8888 is the
		// fallback.
		Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
		Canvas canvas = new Canvas(result);
		// The background drawable is drawn at the origin without scaling, under the cover.
		if(bg != null) canvas.drawBitmap(bg, 0, 0, null);
		if(bgColor != null) canvas.drawColor(bgColor);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return result;
	}

	private boolean isRadioPlaying() {
		return radioPlaybackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY;
	}

	/**
	 * A trace: with playing false, a STOP does nothing. A PLAY sets playing and the radio type,
	 * then calls startForeground. A later PAUSE while the type is radio posts a non-ongoing
	 * notification and leaves foreground. A non-play status while media owns the notification is
	 * ignored.
	 */
	void updateRadioPlayback(RadioPlayerHandler.RadioPlaybackStatus playbackStatus) {
		if(playbackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY){
			playing = true;
		}
		if(playing){
			boolean play = playbackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY;
			if(play){
				notificationType = NOTIFICATION_TYPE_RADIO;
				Notification notification = createNotification(notificationType, getTrackTitle(), getRadioTitle(), true, recording, recorderStartupTime, coverBitmap);
				// startForeground with the same ID both promotes the service and replaces the
				// visible notification.
				service.startForeground(NOTIFICATION_ID, notification);
			} else if(notificationType == NOTIFICATION_TYPE_RADIO){
				Notification notification = createNotification(notificationType, getTrackTitle(), getRadioTitle(), false, recording, recorderStartupTime, coverBitmap);
				// The notification is posted before stopForeground(false), so the one left behind
				// shows the play button. The false argument keeps it on screen.
				showNotification(NOTIFICATION_ID, notification);
				service.stopForeground(false);
			}
		}
	}

	private void removeNotification() {
		// Clearing playing stops later non-play statuses from bringing the notification back.
		// stopForeground(true) removes it.
		playing = false;
		service.stopForeground(true);
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public String getRadioTitle() {
		return radioTitle;
	}

	private String getAuthorTrackTitle() {
		return authorTrackTitle;
	}

	/**
	 * This mirrors updateRadioPlayback for the media player. The content text is the author and
	 * track string, and recording is always passed as false.
	 */
	private void updateMediaPlayback(TrackPlayerHandler.MediaPlaybackStatus playbackStatus) {
		if(playbackStatus == TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY){
			playing = true;
		}
		if(playing){
			boolean play = playbackStatus == TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY;
			if(play){
				notificationType = NOTIFICATION_TYPE_MEDIA;
				Notification notification = createNotification(notificationType, getAuthorTrackTitle(), getMediaSource(), true, false, recorderStartupTime, coverBitmap);
				// startForeground with the same ID both promotes the service and replaces the
				// visible notification.
				service.startForeground(NOTIFICATION_ID, notification);
			} else if(notificationType == NOTIFICATION_TYPE_MEDIA){
				Notification notification = createNotification(notificationType, getAuthorTrackTitle(), getMediaSource(), false, false, recorderStartupTime, coverBitmap);
				// The notification is posted first so the one left behind shows the play button,
				// and stopForeground(false) keeps it visible.
				showNotification(NOTIFICATION_ID, notification);
				service.stopForeground(false);
			}
		}
	}

	private String getMediaSource() {
		return mediaSource;
	}
}
