/*
 * Radio player screen built on the content base. It binds play, record, favorite and share buttons
 * and a buffer seek bar, and mirrors whatever AppRadioHelper and AppRecorderHelper report through
 * listener callbacks. The helpers are created and asked for status, buffer, channel, radio and
 * recorder info in every onStart and unregistered in onStop, so the view resyncs after each
 * restart. A button press marks its button "selected" as a pending look and issues a request; the
 * later status callback clears selected and sets checked. Channel info drives the title, favorite
 * state, cover request and background logo.
 */
package com.zenbenex.multiradio.fragments.player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbenex.filteredview.CheckableImageView;
import com.zenbenex.multiradio.MessageProvider;
import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.UIUtils;
import com.zenbenex.multiradio.appimpl.AppChannelRepository;
import com.zenbenex.multiradio.domain.ProviderRequest;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.multiradio.service.helpers.AppRecorderHelper;
import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.presenters.DbChangeHelper;
import com.zenbenex.radio.service.handlers.ChannelHandler;
import com.zenbenex.radio.service.helpers.AppRadioHelper;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.RadioStreamData;
import com.zenbenex.radiostreaming.helper.RecorderHelper;
import com.zenbenex.radiostreaming.utils.TimeFormater;
import com.zenbenex.sharer.Sharer;
import com.multiradio.R;

public class PlayerRadioContent extends PlayerContentBaseFragment implements AppRadioHelper.ChannelEventsListener, RecorderHelper.RecorderEventListener {
    private AppRadioHelper radioHelper;
    /**
     * Starts as STOP so a play click made before any status arrives starts playback.
     */
    private RadioPlayerHandler.RadioPlaybackStatus playbackStatus = RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP;
    private CheckableImageView playButton;
    private CheckableImageView favoriteButton;
    private AppRecorderHelper recorderHelper;
    private CheckableImageView recordButton;
    private TextView recordTime;
    private TextView radioName;
    private String radioTitle;
    private CheckableImageView shareButton;
    private long recordStartTime;
    private boolean recording;
    private ChannelHandler.ChannelInfo currentChannel;
    private AppChannelRepository dbHelper;
    /**
     * Package-private, unlike most fields. It is reset to null for each new channel and passed to
     * startRecord.
     */
    String coverPath;
    private ProviderRequest logoRequest;
    SeekBar bufferBar;
    private SeekBar.OnSeekBarChangeListener bufferSeekListener = new RadioSeekBarListener(this);
    TextView bufferTime;
    RadioPlayerHandler.RadioPlaybackData playbackData;
    private String lastRadioInfo;
    Handler handler = new Handler();
    Runnable timeUpdater = new RadioUpdateRunnable(this);
    private boolean hasMeta;

    /**
     * Shows the elapsed time since the recorder's reported start time. Each call posts timeUpdater
     * again after 1000 ms, and stopRecordTimer removes any pending post.
     */
    final void updateRecordTime() {
        long timeValue = System.currentTimeMillis() - recordStartTime;
        recordTime.setText(TimeFormater.millisecondsToTimeString(timeValue));
        handler.postDelayed(timeUpdater, 1000L);
    }

    private void stopPlayer() {
        if (radioHelper != null) {
            radioHelper.stopPlayback();
        }
    }

    private void stopRecordTimer() {
        handler.removeCallbacks(timeUpdater);
        recordTime.setText(null);
    }

    @Override
    public void onChannelInfo(ChannelHandler.ChannelInfo channelInfo) {
        currentChannel = channelInfo;
        // hasMeta decides whether later stream info in onRadioInfo overwrites the title line.
        hasMeta = channelInfo.channelData.has_meta;
        updateFavoriteState(channelInfo.channelId);
        String imageUrl = channelInfo.channelData.logo;
        // Cancels any cover request still held for the previous channel before logoRequest is
        // replaced.
        cancelLogoRequest();
        coverPath = null;

        getActivity().setTitle(channelInfo.channelData.name);

        String logoFormat = getString(R.string.track_cover_image_format);
        logoRequest = getImageProvider().getImage(imageUrl, new CoverBitmapListener(this, logoFormat));

        // A result of 0 means the theme defines no radio background drawable, so the channel's
        // logo URL is broadcast instead.
        int drawable = UIUtils.getThemeDrawableRes(getContext(), R.attr.player_background_radio);
        if (drawable != 0) {
            setBackgroundLogoByDrawableId(drawable);
        } else {
            setBackgroundLogoByURL(channelInfo.channelData.logo);
        }
    }

    @Override
    public void onChannelPlay(int channelId) {
        dbHelper.setPlayed(channelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_player_radio_content, parent, false);
    }

    protected void onFavoriteChange(boolean favorite) {
        if (currentChannel != null) {
            dbHelper.setChannelFavorite(currentChannel.channelId, favorite);
        }
    }

    protected void onFavoriteClick() {
        if (currentChannel != null) {
            // The new state is the negation of what the repository holds, not of the button's
            // state. The change is then broadcast as a favorites-changed event through
            // DbChangeHelper.
            boolean favorite = !dbHelper.isChannelFavorite(currentChannel.channelId);
            dbHelper.setChannelFavorite(currentChannel.channelId, favorite);
            favoriteButton.setChecked(favorite);
            DbChangeHelper.sendChanging(getActivity(), ".db.EVENT_FAVORITES_CHANGED", null);
        }
    }

    protected void onPlayClick() {
        if (currentChannel != null) {
            // Selected marks a pending request until onPlaybackStatusReceive clears it. It is
            // shown only when a channel is known.
            playButton.setSelected(true);
        }
        // PLAY and STARTING stop playback, while PAUSE and STOP start it. Any other status also
        // stops, so a press during an unlisted state never issues a second start.
        switch (playbackStatus) {
            case PLAYBACK_STATUS_PLAY:
            case PLAYBACK_STATUS_STARTING:
                stopPlayer();
                break;
            case PLAYBACK_STATUS_PAUSE:
            case PLAYBACK_STATUS_STOP:
                startPlayback();
                break;
            default:
                stopPlayer();
                break;
        }
    }

    @Override
    public void onPlaybackData(RadioPlayerHandler.RadioPlaybackData data) {
        playbackData = data;
        // backMills is shown negated. For example, backMills 30000 is handed to the formatter as
        // -30000.
        bufferTime.setText(TimeFormater.millisecondsToTimeString(-data.backMills));
        // The progress is the share of the history buffer that lies before the current position.
        // For example, with a history of 60000 ms, backMills of 15000 and a max of 100, the result
        // is 45000 * 100 / 60000 = 75, and backMills of 0 gives a full bar. A zero history size
        // makes the double NaN or infinite, which the int cast turns into 0 or Integer.MIN_VALUE.
        double progress = (data.historyBufferSizeMs - data.backMills) * bufferBar.getMax() * 1.0 / data.historyBufferSizeMs;
        bufferBar.setProgress((int) progress);
    }

    @Override
    public void onPlaybackStatus(RadioPlayerHandler.RadioPlaybackStatus status) {
        onPlaybackStatusReceive(status);
    }

    protected void onPlaybackStatusReceive(RadioPlayerHandler.RadioPlaybackStatus status) {
        // The stored status is what onPlayClick switches on to choose start or stop.
        this.playbackStatus = status;
        switch (status) {
            case PLAYBACK_STATUS_PLAY:
                playButton.setSelected(false);
                playButton.setChecked(true);
                bufferBar.setEnabled(true);
                break;
            case PLAYBACK_STATUS_PAUSE:
                playButton.setSelected(false);
                break;
            case PLAYBACK_STATUS_STOP:
                playButton.setSelected(false);
                playButton.setChecked(false);
                bufferBar.setEnabled(false);
                // On STOP the bar is disabled and reset to full, and the time shows zero.
                bufferBar.setProgress(bufferBar.getMax());
                bufferTime.setText(TimeFormater.millisecondsToTimeString(0L));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRadioError(Throwable ex) {
        // String concatenation turns a null message into the text "null".
        Log.e(PlayerRadioContent.class.toString(), "" + ex.getMessage());
    }

    @Override
    public void onRadioInfo(RadioStreamData data, String name) {
        // Only channels flagged has_meta overwrite the title, but the name is kept in either case
        // for buildShareData.
        if (hasMeta)
            setStreamTitle(name);
        lastRadioInfo = name;
        if (data != null) {
            radioTitle = data.radioTitle;
        }
    }

    protected void onRecordClick() {
        // When permission is missing, the request is made and nothing else happens.
        // onRequestPermissionsResult calls this method again once access is granted.
        if (checkStoragePermission()) {
            recordButton.setSelected(true);
            // Start or stop is chosen from the last status the recorder reported, not from the
            // button's state.
            if (!recording) {
                recorderHelper.startRecord(coverPath);
            } else {
                recorderHelper.stopRecord();
            }
        }
    }

    @Override
    public void onRecordingError(Exception e) {
        // Only the pending look is cleared; the checked state stays as last reported.
        recordButton.setSelected(false);
    }

    @Override
    public void onFileRecorded(MediaData mediaData) {
    }

    @Override
    public void onRecordingStatus(boolean recording, long startTime) {
        this.recording = recording;
        recordStartTime = startTime;
        recordButton.setChecked(recording);
        recordButton.setSelected(false);
        // Any running timer is stopped first, so a repeated recording status does not start a
        // second one-second loop. The timer then restarts from the new start time.
        stopRecordTimer();
        if (recording) {
            updateRecordTime();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in checkStoragePermission.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onRecordClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkMessages();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        // dbHelper and both helpers are created here and not earlier, so the channel callbacks and
        // click handlers that use them depend on onStart having run.
        dbHelper = AppChannelRepository.getInstance(getActivity().getApplicationContext());
        radioHelper = new AppRadioHelper(activity, this, MultiRadioService.class);
        recorderHelper = new AppRecorderHelper(activity, this);
        // Each request is answered through the matching listener method, such as onPlaybackStatus
        // or onChannelInfo.
        radioHelper.requestPlaybackStatus();
        radioHelper.requestBufferInfo();
        radioHelper.requestChannelInfo();
        radioHelper.requestRadioInfo();
        recorderHelper.requestRecorderStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelLogoRequest();
        radioHelper.unregister();
        recorderHelper.unregister();
        // Stopping the timer here keeps updateRecordTime from posting while the fragment is
        // stopped.
        stopRecordTimer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bufferBar = (SeekBar) view.findViewById(R.id.buffer);
        radioName = (TextView) view.findViewById(R.id.radioName);
        radioName.setText(null);
        playButton = (CheckableImageView) view.findViewById(R.id.play);
        recordTime = (TextView) view.findViewById(R.id.recordTime);
        recordButton = (CheckableImageView) view.findViewById(R.id.record);
        favoriteButton = (CheckableImageView) view.findViewById(R.id.favorite);
        shareButton = (CheckableImageView) view.findViewById(R.id.share);
        recordTime.setText(null);
        bufferTime = (TextView) view.findViewById(R.id.bufferTime);
        bufferTime.setText(null);

        playButton.setOnClickListener(new RadioPlayClickListener(this));
        recordButton.setOnClickListener(new RadioRecordClickListener(this));
        favoriteButton.setOnClickListener(new RadioFavoriteClickListener(this));
        shareButton.setOnClickListener(new RadioSecondaryClickListener(this));

        bufferBar.setOnSeekBarChangeListener(bufferSeekListener);
        // Seeking stays disabled until a PLAY status enables the bar.
        bufferBar.setEnabled(false);
        // The logo view has just been found, so this clears it to transparent.
        setLogo(null);
    }

    private void checkMessages() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MessageProvider) {
            ((MessageProvider) activity).checkMessage();
        }
    }

    private Sharer.ShareData buildShareData() {
        // The share URL is the station's "android" share entry, falling back to the last stream
        // info name and then to radioTitle. For example, with no share map and an empty
        // lastRadioInfo, radioTitle is used for both title and URL.
        DataModel.StationInfoData stationInfo = MultiRadioApp.getInstance().getRadio();
        String url = null;
        if (stationInfo != null && stationInfo.share != null) {
            url = stationInfo.share.get("android");
        }
        if (TextUtils.isEmpty(url)) {
            url = lastRadioInfo;
        }
        if (TextUtils.isEmpty(url)) {
            url = radioTitle;
        }
        String name = getResources().getString(R.string.app_name);
        return new Sharer.ShareData(name, radioTitle, url);
    }

    private boolean checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean answer = true;
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Returns false at once; the result arrives later in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            answer = false;
        }
        return answer;
    }

    final void shareStation() {
        String title = getResources().getString(R.string.action_share);
        Sharer.shareBroadcast(getActivity(), buildShareData(), title);
    }

    private void startPlayback() {
        if (radioHelper != null && currentChannel != null) {
            radioHelper.playChannel(currentChannel.channelId, currentChannel.channelData);
            // After a play request, a history-changed event is broadcast through DbChangeHelper.
            DbChangeHelper.sendChanging(getActivity(), ".db.EVENT_HISTORY_CHANGED", null);
        }
    }

    /**
     * Multiplies the history buffer length by progress and sends the result as the back position.
     * For example, 0.25 with 60000 ms gives 15000.
     */
    final int seekByProgress(double progress, RadioPlayerHandler.RadioPlaybackData data) {
        int value = (int) (data.historyBufferSizeMs * progress);
        radioHelper.setBackPosition(value);
        return value;
    }

    private void cancelLogoRequest() {
        if (logoRequest != null) {
            logoRequest.cancel();
        }
    }

    private void updateFavoriteState(int channelId) {
        // Reads the favorite flag from the repository so the button matches stored state for the
        // new channel.
        boolean favorite = dbHelper.isChannelFavorite(channelId);
        favoriteButton.setChecked(favorite);
    }

}
