/*
 * Player controls for local tracks: play/pause, previous, next, a seekable progress bar with
 * position and length texts, a repeat mode button and a shuffle toggle. A MediaHelper created in
 * onStart and unregistered in onStop sends commands to MultiRadioService and delivers its answers
 * through the MediaEventListener callbacks. Status callbacks drive the play button and the
 * progress bar and start or stop a refresh posted on a Handler, and position callbacks fill in the
 * bar and the times. Playback data restores the repeat and shuffle state, the title, the cover
 * logo and the background. The click, seek and state listeners call back into this fragment's
 * protected methods.
 */
package com.zenbenex.multiradio.fragments.player;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zenbenex.filteredview.CheckableImageView;
import com.zenbenex.filteredview.MultiCheckableImageView;
import com.zenbenex.multiradio.UIUtils;
import com.zenbenex.multiradio.adapters.helpers.BaseViewHelper;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler.MediaPlaybackCommand;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler.MediaPlaybackData;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler.MediaPlaybackMethod;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler.MediaPlaybackStatus;
import com.zenbenex.radiostreaming.helper.MediaHelper;
import com.zenbenex.radiostreaming.helper.MediaHelper.MediaEventListener;
import com.zenbenex.radiostreaming.utils.TimeFormater;
import com.multiradio.R;

public class PlayerTracksContent extends PlayerContentBaseFragment implements
        MediaEventListener {

    private CheckableImageView playButton;
    private MultiCheckableImageView repeatButton;
    private CheckableImageView shuffleButton;
    private SeekBar progressBar;
    private TextView positionView;
    private TextView lengthView;

    private int mediaLength;
    /**
     * Bound to the looper of the thread that constructs this fragment; it posts updateRunnable
     * while playing.
     */
    private Handler handler = new Handler();
    /**
     * Shuffle flag and repeat method from the latest playback data, so that a change to one can be
     * sent along with the current value of the other.
     */
    private boolean shuffle;
    private MediaPlaybackMethod playbackMethod;
    private OnSeekBarChangeListener seekListener = new SeekBarListener(this);
    private Runnable updateRunnable = new TracksRefreshRunnable(this);

    /**
     * Created anew in each onStart and null before the first one.
     */
    MediaHelper mediaHelper;
    /**
     * Stopped until the first onPlaybackStatus callback.
     */
    MediaPlaybackStatus playbackStatus = MediaPlaybackStatus.PLAYBACK_STATUS_STOP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_player_tracks_content, container,
                false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes any pending refresh so the Handler does not run it after the fragment is
        // detached.
        stopProgressUpdates();
    }

    @Override
    public void onMediaError(Exception e) {
    }

    @Override
    public void onMediaPosition(int mediaLength, int currentPosition) {
        // The length is kept for seeking from the progress bar.
        this.mediaLength = mediaLength;
        // Progress is scaled to the bar's max; e.g. max 1000 and position 30000 of length 120000
        // give 250. A zero length leaves the bar at 0 rather than dividing by zero.
        double progress = 0;
        if (mediaLength != 0) {
            progress = progressBar.getMax() * currentPosition * 1.0 / mediaLength;
        }
        progressBar.setProgress((int) progress);
        positionView.setText(TimeFormater
                .millisecondsToTimeString(currentPosition));
        lengthView.setText(TimeFormater
                .millisecondsToTimeString(mediaLength));
    }

    protected void onNextClick() {
        mediaHelper
                .sendMediaPlaybackCommand(MediaPlaybackCommand.MEDIA_PLAYBACK_COMMAND_NEXT_TRACK);
    }

    /**
     * Acts on the last known status: PLAY sends PAUSE, STOP or PAUSE send PLAY, and any other
     * status does nothing. Before any status arrives the field is STOP, so the first tap sends
     * PLAY.
     */
    protected void onPlayClick() {
        switch (playbackStatus) {
        case PLAYBACK_STATUS_PLAY:
            mediaHelper
                    .sendMediaPlaybackCommand(MediaPlaybackCommand.MEDIA_PLAYBACK_COMMAND_PAUSE);
            break;
        case PLAYBACK_STATUS_STOP:
        case PLAYBACK_STATUS_PAUSE:
            mediaHelper
                    .sendMediaPlaybackCommand(MediaPlaybackCommand.MEDIA_PLAYBACK_COMMAND_PLAY);
            break;
        default:
            break;
        }
    }

    @Override
    public void onPlaybackData(MediaPlaybackData data) {
        playbackMethod = data.playbackMethod;
        shuffle = data.mediaListShuffle;
        // The repeat button shows the index 0, 1 or 2 that methodToIndex returns.
        int state = methodToIndex(playbackMethod);
        repeatButton.setState(state);
        shuffleButton.setChecked(shuffle);
        // A non-zero theme drawable always becomes the background; the media's own path is used
        // only when the theme gives none and the track has a cover.
        int backgroundIcon = UIUtils.getThemeDrawableRes(getContext(),
                R.attr.player_background_tracks);
        MediaData currentMedia = data.currentMedia;
        if (currentMedia != null) {
            setStreamTitle(currentMedia.author, currentMedia.track);
            Bitmap bitmap = null;
            if (currentMedia.hasCover) {
                bitmap = BaseViewHelper.getMediaBitmap(currentMedia);
                if (backgroundIcon == 0) {
                    setBackgroundLogoByMedia(currentMedia.path);
                }
            }
            // Without a cover bitmap the previous logo is left in place.
            if (bitmap != null) {
                setLogo(new BitmapDrawable(getResources(), bitmap));
            }
        }
        if (backgroundIcon != 0) {
            setBackgroundLogoByDrawableId(backgroundIcon);
        }
    }

    protected void onPlaybackOptionStateChange(int stateIndex) {
        // Button states 0, 1 and 2 map to the same methods as in methodToIndex, and any other
        // state sends NO_REPEAT. The method is sent to the service and then applied with the
        // current shuffle flag.
        MediaPlaybackMethod playbackOption = MediaPlaybackMethod.MEDIA_PLAYBACK_METHOD_REPEAT_LIST;
        switch (stateIndex) {
        case 0:
            playbackOption = MediaPlaybackMethod.MEDIA_PLAYBACK_METHOD_PLAY_LIST;
            break;
        case 1:
            playbackOption = MediaPlaybackMethod.MEDIA_PLAYBACK_METHOD_REPEAT_LIST;
            break;
        case 2:
            playbackOption = MediaPlaybackMethod.MEDIA_PLAYBACK_METHOD_REPEAT_ONE_TRACK;
            break;
        default:
            playbackOption = MediaPlaybackMethod.MEDIA_PLAYBACK_METHOD_NO_REPEAT;
            break;
        }
        mediaHelper.sendMediaPlaybackMethod(playbackOption);
        applyPlaybackOption(playbackOption, shuffle);
    }

    @Override
    public void onPlaybackStatus(MediaPlaybackStatus status) {
        playbackStatus = status;
        switch (status) {
        case PLAYBACK_STATUS_PLAY:
            // Playing starts the timed refresh and enables seeking; pause keeps the bar usable but
            // stops refreshing; stop also resets the bar to 0 and disables it.
            startProgressUpdates();
            playButton.setSelected(false);
            playButton.setChecked(true);
            progressBar.setEnabled(true);
            break;
        case PLAYBACK_STATUS_PAUSE:
            playButton.setSelected(false);
            playButton.setChecked(false);
            progressBar.setEnabled(true);
            stopProgressUpdates();
            break;
        case PLAYBACK_STATUS_STOP:
            playButton.setSelected(false);
            playButton.setChecked(false);
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            stopProgressUpdates();
            break;
        }
    }

    protected void onPlayingPositionChange(float progress) {
        // progress is a fraction of the length, e.g. 0.25 of 200000 gives 50000; before any
        // position callback mediaLength is 0, so every seek sends 0.
        int pos = (int) (mediaLength * progress);
        mediaHelper.sendPlaybackPosition(pos);
    }

    protected void onPreviousClick() {
        mediaHelper
                .sendMediaPlaybackCommand(MediaPlaybackCommand.MEDIA_PLAYBACK_COMMAND_PREVIOUS_TRACK);
    }

    @Override
    public void onStart() {
        super.onStart();
        mediaHelper = new MediaHelper(getContext(), MultiRadioService.class,
                this);
        // Each request is answered later through the listener callbacks on this fragment.
        mediaHelper.requestMediaPlaybackData();
        mediaHelper.requestMediaPlaybackStatus();
        mediaHelper.requestMediaDuration();
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaHelper.unregister();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playButton = (CheckableImageView) view.findViewById(R.id.play);
        playButton.setOnClickListener(new TracksPlayClickListener(this));
        view.findViewById(R.id.back).setOnClickListener(
                new TracksPreviousClickListener(this));
        view.findViewById(R.id.next).setOnClickListener(
                new TracksNextClickListener(this));
        progressBar = (SeekBar) view.findViewById(R.id.buffer);
        progressBar.setOnSeekBarChangeListener(seekListener);
        progressBar.setProgress(0);
        // Seeking stays disabled until a PLAY or PAUSE status arrives.
        progressBar.setEnabled(false);
        positionView = (TextView) view.findViewById(R.id.bufferTime);
        positionView.setText(null);
        lengthView = (TextView) view.findViewById(R.id.radioName);
        lengthView.setText(null);
        repeatButton = (MultiCheckableImageView) view
                .findViewById(R.id.repeat);
        repeatButton.setOnStateChangeListener(new RepeatStateListener(this));
        shuffleButton = (CheckableImageView) view.findViewById(R.id.shuffle);
        shuffleButton.setOnCheckedChangeListener(new ShuffleCheckListener(this));
        // Clears any logo until playback data supplies a cover.
        setLogo(null);
    }

    protected void setShuffle(boolean shuffle) {
        mediaHelper.sendMediaPlaylistShuffle(shuffle);
        applyPlaybackOption(playbackMethod, shuffle);
    }

    private void applyPlaybackOption(MediaPlaybackMethod playbackMethod,
            boolean shuffle) {
    }

    private int methodToIndex(MediaPlaybackMethod method) {
        // Any method not listed, such as NO_REPEAT, shows as state 0, the same as PLAY_LIST.
        switch (method) {
        case MEDIA_PLAYBACK_METHOD_PLAY_LIST:
            return 0;
        case MEDIA_PLAYBACK_METHOD_REPEAT_LIST:
            return 1;
        case MEDIA_PLAYBACK_METHOD_REPEAT_ONE_TRACK:
            return 2;
        default:
            return 0;
        }
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(updateRunnable);
    }

    final void startProgressUpdates() {
        // Asks for a fresh duration and schedules one refresh 500 ms later, which
        // stopProgressUpdates can cancel.
        mediaHelper.requestMediaDuration();
        handler.postDelayed(updateRunnable, 500);
    }
}
