/*
 * Turns a user's drag on a seek bar into a fractional playing position for the shared
 * PlayerTracksContent. It then asks the media helper for the duration and sends a play command if
 * playback is not already playing. Progress changes made by code are ignored.
 */
package com.zenbenex.multiradio.fragments.player;

import android.widget.SeekBar;

import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerTracksContent content;

    SeekBarListener(PlayerTracksContent content) {
        this.content = content;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Scales the value to 0..1 for any bar maximum: progress 250 on a max of 1000 gives
            // 0.25.
            float position = progress * 1f / seekBar.getMax();
            content.onPlayingPositionChange(position);

            content.mediaHelper.requestMediaDuration();

            // seeking by the user resumes playback
            if (content.playbackStatus != TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY) {
                content.mediaHelper.sendMediaPlaybackCommand(TrackPlayerHandler.MediaPlaybackCommand.MEDIA_PLAYBACK_COMMAND_PLAY);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
