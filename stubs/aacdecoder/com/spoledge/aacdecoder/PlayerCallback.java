package com.spoledge.aacdecoder;

import android.media.AudioTrack;

/**
 * A stand-in for the player callback of the AACDecoder library (com.spoledge.aacdecoder), written
 * from its caller {@code RadioPlayerHandler}: the events {@link MultiPlayer} reports, and the
 * figures it asks for.
 */
public interface PlayerCallback {

    /** Audio of the stream has arrived: the player is playing. */
    void playerStarted();

    /** The state of the output buffer, in milliseconds of audio. */
    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    /** The player has ended, after {@code stop()} or the end of the stream, or after an error. */
    void playerStopped(int perf);

    /** The stream failed; {@link #playerStopped} follows. */
    void playerException(Throwable t);

    /** A response header (the status line has a null key) or an ICY metadata field such as StreamTitle. */
    void playerMetadata(String key, String value);

    /** An AudioTrack was created for the output. */
    void playerAudioTrackCreated(AudioTrack audioTrack);

    /** The length of the time-shift history. */
    int getHistoryLengthMs();

    /** How far behind live the output should be. */
    int getHistoryBackOffsetMs();

    /** The HTTP User-Agent of stream requests. */
    String getUserAgent();
}
