/*
 * Plays local audio files from a playlist in response to service intents and reports its state
 * back through broadcasts. handleMessage maps each incoming action to a private operation.
 * MediaListProcessor keeps the track order, shuffled or not, and the current entry. A new
 * MediaPlayer is built for every track and released on stop or on a track change.
 * setMediaPlaybackStatus holds a partial wake lock only while playing and broadcasts each status
 * change. The shared MediaPlaybackData snapshot is refilled from the processor and broadcast after
 * track changes. The completion listener advances according to the playback method, and the
 * call-state callbacks pause playback during a call and resume it once the line is idle.
 */
package com.zenbenex.radiostreaming.handlers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.zenbenex.radiostreaming.service.CallListener;
import com.zenbenex.radiostreaming.service.MultiService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackPlayerHandler implements ServiceHandler, CallListener.CallStateListener {

    /**
     * Action names are bare suffixes: handleMessage compares them with the result of
     * MultiService.filterActionByPackage, while outgoing event actions are built as the package
     * name plus the suffix, as in sendMediaError.
     */
    public static final String ACTION_MEDIA_PLAY = ".ACTION_MEDIA_PLAY";
    public static final String ACTION_MEDIA_STOP = ".ACTION_MEDIA_STOP";
    public static final String ACTION_MEDIA_PAUSE = ".ACTION_MEDIA_PAUSE";
    public static final String ACTION_MEDIA_SET_PLAYBACK_COMMAND = ".ACTION_MEDIA_SET_PLAYBACK_COMMAND";
    public static final String ACTION_MEDIA_PLAY_NEXT = ".ACTION_MEDIA_PLAY_NEXT";
    public static final String ACTION_MEDIA_PLAY_PREVIOUS = ".ACTION_MEDIA_PLAY_PREVIOUS";
    public static final String ACTION_MEDIA_SET_PLAYBACK_METHOD = ".ACTION_MEDIA_SET_PLAYBACK_METHOD";
    public static final String ACTION_MEDIA_SET_PLAYLIST = ".ACTION_MEDIA_SET_PLAYLIST";
    public static final String ACTION_MEDIA_SET_PLAYLIST_SHUFFLED = ".ACTION_MEDIA_SET_PLAYLIST_SHUFFLED";
    public static final String ACTION_MEDIA_SET_PLAYBACK_POSITION = ".ACTION_MEDIA_SET_PLAYBACK_POSITION";
    public static final String ACTION_REQUEST_MEDIA_PLAYBACK_STATUS = ".ACTION_REQUEST_MEDIA_PLAYBACK_STATUS";
    public static final String ACTION_REQUEST_MEDIA_PLAYBACK_DATA = ".ACTION_REQUEST_MEDIA_PLAYBACK_DATA";
    public static final String ACTION_REQUEST_MEDIA_DURATION = ".ACTION_REQUEST_MEDIA_DURATION";

    public static final String EVENT_MEDIA_PLAYBACK_DATA = ".EVENT_MEDIA_PLAYBACK_DATA";
    public static final String EVENT_MEDIA_PLAYBACK_STATUS = ".EVENT_MEDIA_PLAYBACK_STATUS";
    public static final String EVENT_MEDIA_DURATION = ".EVENT_MEDIA_DURATION";
    public static final String EVENT_MEDIA_ERROR = ".EVENT_MEDIA_ERROR";

    /**
     * Extra keys are full strings, used unchanged both for reading incoming intents and for
     * filling outgoing broadcasts.
     */
    public static final String FIELD_MEDIA_PLAYLIST = "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST";
    public static final String FIELD_MEDIA_PLAYLIST_NAME = "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST_NAME";
    public static final String FIELD_MEDIA_TRACK_ID = "com.zenbenex.radiostreaming.FIELD_MEDIA_TRACK_ID";
    public static final String FIELD_MEDIA_TRACK_DURATION = "com.zenbenex.radiostreaming.FIELD_MEDIA_TRACK_DURATION";
    public static final String FIELD_MEDIA_PLAYBACK_COMMAND = "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_COMMAND";
    public static final String FIELD_MEDIA_PLAYBACK_METHOD = "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_METHOD";
    public static final String FIELD_MEDIA_PLAYLIST_SHUFFLED = "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST_SHUFFLED";
    public static final String FIELD_MEDIA_PLAYBACK_STATUS = "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_STATUS";
    public static final String FIELD_MEDIA_PLAYBACK_POSITION = "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_POSITION";
    public static final String FIELD_MEDIA_PLAYBACK_DATA = "com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYBACK_DATA";
    public static final String FIELD_MEDIA_ERROR = "com.zenbenex.radiostreaming.FIELD_MEDIA_ERROR";

    /* Статусы работы плеера */
    public enum MediaPlaybackStatus {
        /**
         * Sent as a Serializable extra under FIELD_MEDIA_PLAYBACK_STATUS; any value other than
         * PLAY passed to setMediaPlaybackStatus releases the wake lock.
         */
        PLAYBACK_STATUS_STOP,
        PLAYBACK_STATUS_PAUSE,
        PLAYBACK_STATUS_PLAY,
        PLAYBACK_STATUS_STARTING,
        PLAYBACK_STATUS_STOPPING
    }

    /* Команды управления плеером */
    public enum MediaPlaybackCommand {
        /**
         * Arrives either directly as a Serializable extra with ACTION_MEDIA_SET_PLAYBACK_COMMAND,
         * or is produced by handleMessage from the play, pause, next and previous actions.
         */
        MEDIA_PLAYBACK_COMMAND_PLAY,
        MEDIA_PLAYBACK_COMMAND_PAUSE,
        MEDIA_PLAYBACK_COMMAND_STOP,
        MEDIA_PLAYBACK_COMMAND_PREVIOUS_TRACK,
        MEDIA_PLAYBACK_COMMAND_NEXT_TRACK
    }

    /* Метод воспроизведения списка композиций */
    public enum MediaPlaybackMethod {
        /**
         * Acted on only by the completion listener; manual next and previous commands wrap around
         * the list whatever method is chosen.
         */
        MEDIA_PLAYBACK_METHOD_NO_REPEAT,           // воспроизведение без повтора
        MEDIA_PLAYBACK_METHOD_REPEAT_ONE_TRACK,    // повтор одной композиции
        MEDIA_PLAYBACK_METHOD_REPEAT_LIST,         // повтор всего списка композиций
        MEDIA_PLAYBACK_METHOD_PLAY_LIST            // запустить все композиции подряд
    }

    /**
     * A single instance held by the handler is overwritten in place and sent whole as a
     * Serializable extra; currentPosition is the playlist index, not the slot in the shuffled
     * order, and -1 means no track.
     */
    public static class MediaPlaybackData implements Serializable {
        public MediaData currentMedia;
        public int currentPosition = -1;
        public boolean canPlay = false;
        public boolean hasPreviousTrack = false;
        public boolean hasNextTrack = false;
        public String playListName = "";
        public boolean mediaListShuffle;
        public MediaPlaybackMethod playbackMethod;
        public MediaPlaybackStatus playbackStatus = MediaPlaybackStatus.PLAYBACK_STATUS_STOP;
    }

    /**
     * Never thrown here: instances are broadcast as the FIELD_MEDIA_ERROR extra, which works
     * because Exception is Serializable. This one is sent when startMedia receives a null track.
     */
    public static class EmptyTrackException extends Exception {
        public EmptyTrackException() {
            super("track data is empty");
        }
    }

    /**
     * Broadcast when a play request arrives while no processor exists or its playlist has no
     * entries.
     */
    public static class EmptyPlaylistException extends Exception {
        public EmptyPlaylistException() {
            super("playlist is empty");
        }
    }

    /**
     * Carries the path of a track that startMediaPlayer could not open, prepare or start.
     */
    public static class PlaybackException extends Exception {
        public PlaybackException(String msg) {
            super(msg);
        }
    }

    /**
     * Keeps the playlist together with positions, an ordering of its indices, and shufflePosition,
     * a cursor into that ordering. Unshuffled, positions is sorted, so the cursor equals the
     * playlist index; shuffled, the chosen start index sits in slot 0 and the rest follow in
     * random order.
     */
    public static class MediaListProcessor {

        private boolean shuffled;
        private List<MediaData> playlist;
        /**
         * Built once in the constructor as 0..size-1 and afterwards only reordered by setShuffled.
         */
        private List<Integer> positions;
        /**
         * A slot in positions, not a playlist index; getCurrentPosition turns it into one.
         */
        private int shufflePosition;
        private String playListName;

        public boolean isShuffled() {
            return shuffled;
        }

        public MediaListProcessor(List<MediaData> playlist, String playListName) {
            this.playlist = playlist;
            this.playListName = playListName;
            positions = new ArrayList<>();
            // Identity order: for three tracks positions is [0, 1, 2], and shuffled stays false
            // until setShuffled runs.
            for (int i = 0; i < playlist.size(); i++) positions.add(i);
        }

        /**
         * Sorting first makes startPosition a playlist index again, because sorted positions[i]
         * equals i. Example with 5 tracks and start 3, shuffled: removing slot 3 leaves [0,1,2,4],
         * a shuffle might give [4,0,2,1], and reinserting gives [3,4,0,2,1] with cursor 0, so
         * track 3 plays first. Unshuffled, the cursor is simply 3. A start of 9 is clamped to 4;
         * for an empty list the clamps end at 0 and nothing is removed.
         */
        private void setShuffled(int startPosition, boolean shuffled) {
            this.shuffled = shuffled;
            Collections.sort(positions);
            if (startPosition >= positions.size()) startPosition = positions.size() - 1;
            if (startPosition < 0) startPosition = 0;
            if (shuffled) {
                if (positions.size() > 0) {
                    // startPosition is a primitive int, so List.remove(int) removes by slot; after
                    // the sort, slot and value are the same.
                    Integer startIndex = positions.remove(startPosition);
                    Collections.shuffle(positions);
                    positions.add(0, startIndex);
                }
                shufflePosition = 0;
            } else {
                shufflePosition = startPosition;
            }
        }

        /**
         * Reads the playing track's playlist index before re-sorting, so turning shuffle on or off
         * keeps the same current track and only changes the order around it.
         */
        public void setShuffled(boolean shuffled) {
            if (playlist.size() > 0) setShuffled(getCurrentPosition(), shuffled);
        }

        /**
         * Reapplies the current shuffle mode with a new start, so while shuffled each explicit
         * track request builds a fresh random order that begins with that track.
         */
        public MediaData startPlaying(int startPosition) {
            setShuffled(startPosition, isShuffled());
            return getCurrent();
        }

        /**
         * hasNext and hasPrev look only at the cursor and never wrap, unlike next and previous:
         * with 3 entries and the cursor at 2, hasNext is false but next() moves the cursor to 0.
         */
        public boolean hasNext() {
            return (shufflePosition + 1 < positions.size());
        }

        public boolean hasPrev() {
            return (shufflePosition > 0);
        }

        /**
         * Wraps forward with modulo: with 4 entries the cursor goes 3 to 0. On an empty list the
         * cursor stays put and getCurrent returns null.
         */
        public MediaData next() {
            if (positions.size() > 0) {
                shufflePosition++;
                shufflePosition = shufflePosition % positions.size();
            }
            return getCurrent();
        }

        /**
         * Wraps backward: from cursor 0 with 4 entries it moves to 3.
         */
        public MediaData previous() {
            if (positions.size() > 0) {
                shufflePosition--;
                if (shufflePosition < 0) {
                    shufflePosition = positions.size() -1;
                }
            }
            return getCurrent();
        }

        /**
         * Falls back to 0 when the cursor is beyond positions, which happens when the list is
         * empty.
         */
        public int getCurrentPosition() {
            if (shufflePosition < positions.size()) {
                return positions.get(shufflePosition);
            } else {
                return 0;
            }
        }

        /**
         * Returns null when the mapped index is outside the playlist; for an empty list the
         * fallback index 0 is not below size 0, so the result is null.
         */
        public MediaData getCurrent() {
            int currentPosition = getCurrentPosition();
            if (currentPosition < playlist.size()) {
                return playlist.get(currentPosition);
            } else {
                return null;
            }
        }

        public int getTrackCount() {
            return playlist.size();
        }

        /**
         * Fills the caller's object in place. Without a current track it resets the track fields
         * to their no-track values. The playlist name and shuffle flag are copied in both cases.
         */
        public void setupMediaPlaybackData(MediaPlaybackData data) {
            MediaData track = getCurrent();
            if (track != null) {
                data.currentMedia = track;
                data.currentPosition = getCurrentPosition();
                data.hasNextTrack = hasNext();
                data.hasPreviousTrack = hasPrev();
                data.canPlay = true;
            } else {
                data.currentMedia = null;
                data.currentPosition = -1;
                data.canPlay = false;
                data.hasNextTrack = false;
                data.hasPreviousTrack = false;
            }
            data.playListName = playListName;
            data.mediaListShuffle = shuffled;
        }
    }

    private Service service;
    /**
     * The only player instance; null means nothing is loaded, which makes resumeMediaPlayback
     * report false.
     */
    private MediaPlayer mp;
    private MediaListProcessor mediaListProcessor;
    /**
     * Remembered even when no playlist exists, so the choice is applied to the next playlist
     * passed to setMediaPlaylist.
     */
    private boolean mediaListShuffle;
    private MediaPlaybackMethod mediaPlaybackMethod = MediaPlaybackMethod.MEDIA_PLAYBACK_METHOD_PLAY_LIST;
    private PowerManager.WakeLock wakeLock;
    private MediaPlaybackData mediaPlaybackData = new MediaPlaybackData();
    /**
     * The last value passed through setMediaPlaybackStatus, returned on
     * ACTION_REQUEST_MEDIA_PLAYBACK_STATUS.
     */
    private MediaPlaybackStatus mediaPlaybackStatus = MediaPlaybackStatus.PLAYBACK_STATUS_STOP;
    /**
     * Set only when callDetect itself paused the player, so onIdle does not resume a track the
     * user had paused.
     */
    private boolean pausedForDial;


    /**
     * Runs when a track ends. Each branch except NO_REPEAT calls startMedia, which builds a new
     * player even to repeat the same file.
     */
    MediaPlayer.OnCompletionListener mediaOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (mediaListProcessor != null) {
                MediaData mediaData;
                switch (mediaPlaybackMethod) {
                    case MEDIA_PLAYBACK_METHOD_NO_REPEAT:
                        setMediaPlaybackStatus(MediaPlaybackStatus.PLAYBACK_STATUS_STOP);
                        break;
                    case MEDIA_PLAYBACK_METHOD_REPEAT_ONE_TRACK:
                        mediaData = mediaListProcessor.getCurrent();
                        startMedia(mediaData);
                        break;
                    case MEDIA_PLAYBACK_METHOD_REPEAT_LIST:
                        mediaData = mediaListProcessor.next();
                        startMedia(mediaData);
                        break;
                    case MEDIA_PLAYBACK_METHOD_PLAY_LIST:
                        // hasNext must be read before next(), because next() wraps: after the last
                        // of 3 entries the cursor moves to 0, so the snapshot sent after stopping
                        // names the first track as current.
                        boolean hasNext = mediaListProcessor.hasNext();
                        mediaData = mediaListProcessor.next();
                        if (hasNext) {
                            startMedia(mediaData);
                        } else {
                            stopMediaPlayer();
                            mediaListProcessor.setupMediaPlaybackData(mediaPlaybackData);
                            sendMediaPlaybackData(mediaPlaybackData);
                        }
                        break;
                    default:
                        setMediaPlaybackStatus(MediaPlaybackStatus.PLAYBACK_STATUS_STOP);
                        break;
                }
            }
        }
    };

    /**
     * The wake lock is created once here and then acquired or released only through
     * setMediaPlaybackStatus; PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off.
     */
    public TrackPlayerHandler(Service service) {
        this.service = service;
        mediaPlaybackData.playbackMethod = mediaPlaybackMethod;
        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "media_wake_lock");
    }

    @Override
    public void handleMessage(Intent intent) {
        // Actions that match no case are ignored.
        switch (MultiService.filterActionByPackage(intent.getAction(), service)) {
            case ACTION_MEDIA_PLAY:
                // -1 means no track was chosen, so play falls back to resuming or to the
                // processor's current entry.
                int trackId = intent.getIntExtra(FIELD_MEDIA_TRACK_ID, -1);
                if (trackId != -1) {
                    startMediaPlayback(trackId);
                } else {
                    processMediaPlaybackCommand(MediaPlaybackCommand.MEDIA_PLAYBACK_COMMAND_PLAY);
                }
                break;
            case ACTION_MEDIA_STOP:
                stopMediaPlayer();
                break;
            case ACTION_MEDIA_PAUSE:
                processMediaPlaybackCommand(MediaPlaybackCommand.MEDIA_PLAYBACK_COMMAND_PAUSE);
                break;
            case ACTION_MEDIA_SET_PLAYBACK_COMMAND:
                if (intent.hasExtra(FIELD_MEDIA_PLAYBACK_COMMAND)) {
                    processMediaPlaybackCommand((MediaPlaybackCommand) intent.getSerializableExtra(FIELD_MEDIA_PLAYBACK_COMMAND));
                }
                break;
            case ACTION_MEDIA_PLAY_NEXT:
                processMediaPlaybackCommand(MediaPlaybackCommand.MEDIA_PLAYBACK_COMMAND_NEXT_TRACK);
                break;
            case ACTION_MEDIA_PLAY_PREVIOUS:
                processMediaPlaybackCommand(MediaPlaybackCommand.MEDIA_PLAYBACK_COMMAND_PREVIOUS_TRACK);
                break;
            case ACTION_MEDIA_SET_PLAYBACK_METHOD:
                if (intent.hasExtra(FIELD_MEDIA_PLAYBACK_METHOD)) {
                    setMediaPlaybackMethod((MediaPlaybackMethod) intent.getSerializableExtra(FIELD_MEDIA_PLAYBACK_METHOD));
                }
                break;
            case ACTION_MEDIA_SET_PLAYLIST:
                // The list is read with an unchecked cast. This sets the processor and refills the
                // snapshot without broadcasting it or starting playback.
                List playList = (List) intent.getSerializableExtra(FIELD_MEDIA_PLAYLIST);
                int startPosition = intent.getIntExtra(FIELD_MEDIA_TRACK_ID, 0);
                setMediaPlaylist(playList, intent.getStringExtra(FIELD_MEDIA_PLAYLIST_NAME), startPosition);
                break;
            case ACTION_MEDIA_SET_PLAYLIST_SHUFFLED:
                setMediaPlaylistShuffle(intent.getBooleanExtra(FIELD_MEDIA_PLAYLIST_SHUFFLED, false));
                break;
            case ACTION_MEDIA_SET_PLAYBACK_POSITION:
                setMediaPlaybackPosition(intent.getIntExtra(FIELD_MEDIA_PLAYBACK_POSITION, 0));
                break;
            case ACTION_REQUEST_MEDIA_PLAYBACK_STATUS:
                sendMediaPlaybackStatus(mediaPlaybackStatus);
                break;
            case ACTION_REQUEST_MEDIA_PLAYBACK_DATA:
                sendMediaPlaybackData(mediaPlaybackData);
                break;
            case ACTION_REQUEST_MEDIA_DURATION:
                sendMediaDuraion();
                break;
        }
    }

    /**
     * The index is clamped by the processor. Under shuffle, startPlaying reshuffles with this
     * track first.
     */
    private void startMediaPlayback(int startPosition) {
        if (mediaListProcessor != null && mediaListProcessor.getTrackCount() > 0) {
            MediaData mediaData = mediaListProcessor.startPlaying(startPosition);
            startMedia(mediaData);
        } else {
            sendMediaError(new EmptyPlaylistException());
        }
    }

    /**
     * Replaces the processor and applies the remembered shuffle flag. Any running player is left
     * alone, and the new list is used from the next track change.
     */
    private void setMediaPlaylist(List<MediaData> playlist, String mediaListName, int startPosition) {
        mediaListProcessor = new MediaListProcessor(playlist, mediaListName);
        mediaListProcessor.setShuffled(startPosition, mediaListShuffle);
        mediaListProcessor.setupMediaPlaybackData(mediaPlaybackData);
    }

    private void setMediaPlaylistShuffle(boolean shuffled) {
        mediaListShuffle = shuffled;
        if (mediaListProcessor != null) {
            mediaListProcessor.setShuffled(shuffled);
            mediaListProcessor.setupMediaPlaybackData(mediaPlaybackData);
        }
    }

    private void setMediaPlaybackMethod(MediaPlaybackMethod mediaPlaybackMethod) {
        this.mediaPlaybackMethod = mediaPlaybackMethod;
        mediaPlaybackData.playbackMethod = mediaPlaybackMethod;
    }

    /**
     * PLAY resumes whenever a player exists, even one already playing, and only otherwise starts
     * the processor's current entry. PAUSE stops and releases the player when it is not playing,
     * so a second pause on a paused track stops it.
     */
    private void processMediaPlaybackCommand(MediaPlaybackCommand mediaPlaybackCommand) {
        switch (mediaPlaybackCommand) {
            case MEDIA_PLAYBACK_COMMAND_PLAY:
                 if (!resumeMediaPlayback()) {
                     if (mediaListProcessor != null && mediaListProcessor.getTrackCount() > 0) {
                         MediaData mediaData = mediaListProcessor.getCurrent();
                         startMedia(mediaData);
                     } else {
                         sendMediaError(new EmptyPlaylistException());
                     }
                 }
                 break;
            case MEDIA_PLAYBACK_COMMAND_PAUSE:
                if (!pauseMediaPlayback()) {
                    stopMediaPlayer();
                }
                break;
            case MEDIA_PLAYBACK_COMMAND_STOP:
                stopMediaPlayer();
                break;
            case MEDIA_PLAYBACK_COMMAND_NEXT_TRACK:
                startNextTrack();
                break;
            case MEDIA_PLAYBACK_COMMAND_PREVIOUS_TRACK:
                startPrevTrack();
                break;
        }
    }

    /**
     * Next and previous go through setOtherMedia, which starts the new track only if the old one
     * was playing.
     */
    private void startNextTrack() {
        if (mediaListProcessor != null) {
            MediaData mediaData = mediaListProcessor.next();
            setOtherMedia(mediaData);
        }
    }

    private void startPrevTrack() {
        if (mediaListProcessor != null) {
            MediaData mediaData = mediaListProcessor.previous();
            setOtherMedia(mediaData);
        }
    }

    /**
     * Releases any previous player, then opens the file and hands its descriptor to a new player
     * that is prepared synchronously. The input stream is closed in the finally block whether or
     * not preparation succeeded. On failure mp is released and nulled and false is returned.
     */
    private boolean startMediaPlayer(String trackPath) {
        try {
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            File file = new File(trackPath);
            FileInputStream fileInputStream = null;
            if (file.exists()) {
                try {
                    mp = new MediaPlayer();
                    fileInputStream = new FileInputStream(file);
                    mp.setDataSource(fileInputStream.getFD());
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.prepare();
                } catch(Throwable e) {
                    // A track that cannot be opened is reported by startMedia as an error.
                    if (mp != null) mp.release();
                    mp = null;
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch(IOException e) { }
                    }
                }
            }
            if (mp == null) {
                return false;
            } else {
                // The listener is attached to each new player, and the audio session id is
                // broadcast before start() is called.
                mp.setOnCompletionListener(mediaOnCompletionListener);
                sendAudioSessionId(mp.getAudioSessionId());
                mp.start();
                return true;
            }
        } catch (Exception e) {
            if (mp != null) mp.release();
            mp = null;
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The isHeld check means the lock is acquired once however often PLAY is set, so one release
     * is enough.
     */
    private void setWakeLock() {
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * The action suffix and extra key here are literal strings, separate from the constants
     * declared above.
     */
    private void sendAudioSessionId(int sessionId) {
        Intent audioSessionIntent = new Intent();
        audioSessionIntent.setAction(service.getPackageName() + ".EVENT_AUDIO_SESSION");
        audioSessionIntent.putExtra("com.zenbenex.radiostreaming.FIELD_AUDIO_SESSION_ID", sessionId);
        service.sendBroadcast(audioSessionIntent);
    }

    /**
     * Pauses only a player that is actually playing, and reports through its result whether it did
     * so that callers such as callDetect can act on it.
     */
    public boolean pauseMediaPlayback() {
        if (isMediaPlaying()) {
            mp.pause();
            setMediaPlaybackStatus(MediaPlaybackStatus.PLAYBACK_STATUS_PAUSE);
            return true;
        }
        return false;
    }

    /**
     * Calls start() on any existing player, paused or already playing, and sets status PLAY, which
     * takes the wake lock.
     */
    private boolean resumeMediaPlayback() {
        if (mp != null) {
            mp.start();
            setMediaPlaybackStatus(MediaPlaybackStatus.PLAYBACK_STATUS_PLAY);
            return true;
        }
        return false;
    }

    /**
     * The snapshot is refreshed and broadcast after every attempt, failed ones included, so
     * clients see which track was tried. It reads mediaListProcessor without a check, so it relies
     * on a playlist having been set.
     */
    public void startMedia(MediaData mediaData) {
        if (mediaData != null) {
            if (startMediaPlayer(mediaData.path)) {
                setMediaPlaybackStatus(MediaPlaybackStatus.PLAYBACK_STATUS_PLAY);
                sendMediaDuraion();
            } else {
                setMediaPlaybackStatus(MediaPlaybackStatus.PLAYBACK_STATUS_STOP);
                sendMediaError(new PlaybackException("impossible to play: " + mediaData.path));
            }
        } else {
            sendMediaError(new EmptyTrackException());
        }
        mediaListProcessor.setupMediaPlaybackData(mediaPlaybackData);
        sendMediaPlaybackData(mediaPlaybackData);
    }

    /**
     * The playing flag must be captured before the teardown, because after it mp is null. When
     * paused or stopped the new track is only selected, and a later PLAY finds no player and
     * starts it through getCurrent.
     */
    private void setOtherMedia(MediaData mediaData) {
        if (mediaData != null) {
            boolean playingFlag = isMediaPlaying();
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
            if (playingFlag) {
                startMedia(mediaData);
            } else {
                mediaListProcessor.setupMediaPlaybackData(mediaPlaybackData);
                sendMediaPlaybackData(mediaPlaybackData);
            }
        }
    }

    /**
     * Does nothing when no player exists, so no STOP status is sent in that case.
     */
    public void stopMediaPlayer() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
            setMediaPlaybackStatus(MediaPlaybackStatus.PLAYBACK_STATUS_STOP);
        }
    }

    private void removeWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Both values are in milliseconds, and 0 when no player is loaded.
     */
    private int getMediaDuration() {
        return ((mp != null) ? mp.getDuration() : 0);
    }

    private int getMediaCurrentPosition() {
        return ((mp != null) ? mp.getCurrentPosition() : 0);
    }

    /**
     * A target past the end is ignored: 250000 on a 240000 ms track leaves the position unchanged.
     */
    private void setMediaPlaybackPosition(int position) {
        if (mp != null) {
            if (mp.getDuration() >= position) {
                mp.seekTo(position);
            }
        }
    }

    private boolean isMediaPlaying() {
        return ((mp != null) ? mp.isPlaying() : false);
    }

    /**
     * Sends the duration and the current position together in one EVENT_MEDIA_DURATION broadcast.
     */
    private void sendMediaDuraion() {
        sendMediaPositionInfo(getMediaDuration(), getMediaCurrentPosition());
    }

    /**
     * Every status change passes through here, which ties the wake lock to the PLAY status: any
     * other status releases it.
     */
    private void setMediaPlaybackStatus(MediaPlaybackStatus status) {
        mediaPlaybackStatus = status;
        if (status == MediaPlaybackStatus.PLAYBACK_STATUS_PLAY) {
            setWakeLock();
        } else {
            removeWakeLock();
        }
        sendMediaPlaybackStatus(status);
    }

    /**
     * The exception travels as a Serializable extra, so receivers read it with
     * getSerializableExtra.
     */
    private void sendMediaError(Exception e) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_MEDIA_ERROR);
        intent.putExtra(FIELD_MEDIA_ERROR, e);
        service.sendBroadcast(intent);
    }

    private void sendMediaPlaybackStatus(MediaPlaybackStatus status) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_MEDIA_PLAYBACK_STATUS);
        intent.putExtra(FIELD_MEDIA_PLAYBACK_STATUS, status);
        service.sendBroadcast(intent);
    }

    private void sendMediaPositionInfo(int duration, int position) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_MEDIA_DURATION);
        intent.putExtra(FIELD_MEDIA_TRACK_DURATION, duration);
        intent.putExtra(FIELD_MEDIA_PLAYBACK_POSITION, position);
        service.sendBroadcast(intent);
    }

    /**
     * The shared snapshot object is placed into the intent as it stands at the time of the call.
     */
    private void sendMediaPlaybackData(MediaPlaybackData playbackData) {
        Intent mediaDataIntent = new Intent();
        mediaDataIntent.setAction(service.getPackageName() + EVENT_MEDIA_PLAYBACK_DATA);
        mediaDataIntent.putExtra(FIELD_MEDIA_PLAYBACK_DATA, playbackData);
        service.sendBroadcast(mediaDataIntent);
    }

    public interface TrackHandlerListener {
        void onStart();
        void onStop();
        void onPause();
        void onPlaying(MediaData mediaData);
    }

    /**
     * Ringing and off-hook both go to callDetect.
     */
    @Override
    public void onCall() {
        callDetect();
    }

    @Override
    public void onOffHook() {
        callDetect();
    }

    /**
     * The flag is cleared before resuming, so a second idle event does not restart playback.
     */
    @Override
    public void onIdle() {
        if (pausedForDial) {
            pausedForDial = false;
            resumeMediaPlayback();
        }
    }

    public boolean isPlaying() { return isMediaPlaying(); }

    /**
     * Returns early when not playing. For ringing followed by off-hook, the first call pauses and
     * sets pausedForDial, and the second finds the player paused and leaves the flag true for
     * onIdle.
     */
    private void callDetect() {
        if (!isPlaying()) return;
        pausedForDial = pauseMediaPlayback();
    }

    @Override
    public void release() {

    }

    @Override
    public void onSendBroadcast(Intent broadcastIntent) {

    }
}
