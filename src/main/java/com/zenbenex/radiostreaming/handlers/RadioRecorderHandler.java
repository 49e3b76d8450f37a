/*
 * Records the playing radio stream on request and reports the recorder's state through broadcasts.
 * Record, stop and status requests arrive through handleMessage. Playback-status and radio-info
 * broadcasts caught by the inner receiver arrive the same way, and they update the cached playback
 * status, station title and track title. Recording starts only while playback is PLAY. With track
 * splitting on, each new-metadata event stops and restarts the recorder so each track lands in its
 * own file. The recorder gets file names, metadata and the folder from MRecordFileHandler, built
 * from the cached titles and start time, and reports its lifecycle through
 * MRecorderStatusListener, which keeps isRecording in step and broadcasts status or errors.
 */
package com.zenbenex.radiostreaming.handlers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenbenex.radiostreaming.recorder.BaseRecorder;
import com.zenbenex.radiostreaming.service.MultiService;
import com.zenbenex.radiostreaming.service.RadioRecorder;
import com.zenbenex.radiostreaming.utils.FileUtils;
import com.zenbenex.radiostreaming.utils.RecordsUtils;
import com.spoledge.aacdecoder.RecorderCallback;

import java.io.File;

public class RadioRecorderHandler implements ServiceHandler {

    /**
     * Extras read from a record request: whether to split per track and the target directory, plus
     * the cover path below.
     */
    public static final String FIELD_RECORDER_SPLIT_TRACKS= "com.zenbenex.radiostreaming.FIELD_RECORDER_SPLIT_TRACKS";
    public static final String FIELD_RECORDER_RECORDING_DIRECTORY = "com.zenbenex.radiostreaming.FIELD_RECORDER_RECORDING_DIRECTORY";

    /**
     * Extras written into the outgoing status, new-file and error broadcasts.
     */
    public static final String FIELD_RECORDER_STATUS = "com.zenbenex.radiostreaming.FIELD_RECORDER_STATUS";
    public static final String FIELD_RECORDER_NEW_FILE_INFO = "com.zenbenex.radiostreaming.FIELD_RECORDER_NEW_FILE_INFO";
    public static final String FIELD_RECORDER_ERROR = "com.zenbenex.radiostreaming.FIELD_RECORDER_ERROR";
    public static final String FIELD_RECORDER_STARTUP_TIME = "com.zenbenex.radiostreaming.FIELD_RECORDER_STARTUP_TIME";
    public static final String FIELD_RECORDER_COVER_PATH = "com.zenbenex.radiostreaming.FIELD_RECORDER_COVER_PATH";

    /**
     * Action suffixes; callers and broadcasts prefix them with the package name, and handleMessage
     * matches the filtered action against these suffixes.
     */
    public static final String ACTION_RECORDER_RECORD_STREAM = ".ACTION_RECORDER_RECORD_STREAM";
    public static final String ACTION_RECORDER_STOP_RECORDING = ".ACTION_RECORDER_STOP_RECORDING";
    public static final String ACTION_REQUEST_RECORDER_STATUS = ".ACTION_REQUEST_RECORDER_STATUS";

    public static final String EVENT_RECORDER_STATUS = ".EVENT_RECORDER_STATUS";
    public static final String EVENT_RECORDER_NEW_FILE_INFO = ".EVENT_RECORDER_NEW_FILE_INFO";
    public static final String EVENT_RECORDER_ERROR = ".EVENT_RECORDER_ERROR";

    private EventReceiver receiver;

    /**
     * The default is the external storage root, but each record request replaces it with its
     * extra, which is null when that extra is absent.
     */
    private String recordingDirectory = Environment.getExternalStorageDirectory() + "/";
    private boolean isRecording = false;
    private Service service;
    /**
     * Wall-clock milliseconds of the latest start; used in file names and status broadcasts, and
     * kept after stopping.
     */
    private long recordingStartupTime;
    private RadioRecorder radioRecorder = new RadioRecorder(new MRecorderStatusListener(),
                                                          new MRecordFileHandler());
    private boolean splitRecords = false;
    private String radioTitle;
    private String trackTitle;
    private String coverPath;
    /**
     * Starts as STOP, so record requests are ignored until a playback-status broadcast reports
     * PLAY.
     */
    private RadioPlayerHandler.RadioPlaybackStatus playbackStatus = RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP;

    public RadioRecorderHandler(Service service) {
        this.service = service;

        this.receiver = new EventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.service.getPackageName() + ".EVENT_RADIO_PLAYBACK_ERROR");
        filter.addAction(this.service.getPackageName() + ".EVENT_RADIO_INFO");
        filter.addAction(this.service.getPackageName() + ".EVENT_PLAYBACK_STATUS");

        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.service.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void handleMessage(Intent intent) {
        String action = MultiService.filterActionByPackage(intent.getAction(), service);

        switch (action) {
            case RadioRecorderHandler.ACTION_RECORDER_RECORD_STREAM : {
                // Settings are stored before starting so the file handler returns the new
                // directory and cover path when the recorder asks for them.
                recordingDirectory = intent.getStringExtra(RadioRecorderHandler.FIELD_RECORDER_RECORDING_DIRECTORY);
                coverPath = intent.getStringExtra(FIELD_RECORDER_COVER_PATH);
                splitRecords = intent.getBooleanExtra(RadioRecorderHandler.FIELD_RECORDER_SPLIT_TRACKS, false);
                this.startRecording();
                break;
            }
            case RadioRecorderHandler.ACTION_RECORDER_STOP_RECORDING : {
                this.stopRecording();
                break;
            }
            case RadioRecorderHandler.ACTION_REQUEST_RECORDER_STATUS : {
                // Replies with the current flag and the last start time, which stays set after a
                // stop.
                sendRecorderStatus(isRecording, recordingStartupTime);
                break;
            }
            case ".EVENT_RADIO_INFO" : {
                onRadioInfoIntent(intent);
                break;
            }
            case ".EVENT_PLAYBACK_STATUS" : {
                onPlaybackStatusIntent(intent);
                break;
            }
        }
    }

    private void onPlaybackStatusIntent(Intent intent) {
        // Without the extra, the previous status is kept.
        if (intent.hasExtra("com.zenbenex.radiostreaming.FIELD_PLAYBACK_STATUS")) {
            playbackStatus = (RadioPlayerHandler.RadioPlaybackStatus) intent.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_PLAYBACK_STATUS");
        }
    }

    private boolean isPlaying() {
        return playbackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY;
    }

    private void onRadioInfoIntent(Intent intent) {
        String trackTitle = intent.getStringExtra("com.zenbenex.radiostreaming.FIELD_RADIO_TRACK_TITLE");
        RadioStreamData radioStreamData = (RadioStreamData) intent.getSerializableExtra("com.zenbenex.radiostreaming.FIELD_RADIO_STREAM_DATA");
        boolean newData = intent.getBooleanExtra("com.zenbenex.radiostreaming.FIELD_RADIO_NEW_DATA", false);

        this.trackTitle = trackTitle;
        this.radioTitle = radioStreamData.radioTitle;

        // Only fresh metadata triggers a split; repeated info events leave the current file
        // running.
        if (newData) {
            this.checkRecording();
        }
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getRadioTitle() {
        return radioTitle;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /**
     * Acts as a toggle: a record request while already recording stops the recording instead. When
     * not playing, nothing happens and no error is sent. The start time is taken before the
     * recorder starts, so the first file name already carries it. isRecording is set only if
     * startRecording does not throw, and a RecorderException is broadcast as an error.
     */
    private void startRecording() {
        if (!isRecording) {
            if (isPlaying()) {
                try {
                    recordingStartupTime = System.currentTimeMillis();
                    radioRecorder.startRecording();
                    isRecording = true;

                    Log.i("Recording", "started");
                } catch (BaseRecorder.RecorderException e) {
                    sendRecorderError(e);
                }
            }
        } else {
            isRecording = false;
            radioRecorder.stopRecording();

            Log.i("Recording", "stopped");
        }
    }

    /**
     * Does nothing when not recording, so repeated stop requests stop the recorder only once.
     */
    private void stopRecording() {
        if (isRecording) {
            isRecording = false;
            radioRecorder.stopRecording();
        }
    }

    private void sendRecorderStatus(boolean status, long startupTime) {
        Intent intent = new Intent();
        intent.setAction(this.service.getPackageName() + EVENT_RECORDER_STATUS);
        intent.putExtra(FIELD_RECORDER_STATUS, status);
        intent.putExtra(FIELD_RECORDER_STARTUP_TIME, startupTime);
        service.sendBroadcast(intent);
    }

    public void sendRecorderNewFileInfo(MediaData fileInfo) {
        Intent intent = new Intent();
        intent.setAction(this.service.getPackageName() + EVENT_RECORDER_NEW_FILE_INFO);
        intent.putExtra(FIELD_RECORDER_NEW_FILE_INFO, fileInfo);
        service.sendBroadcast(intent);
    }

    public void sendRecorderError(Exception exception) {
        Intent intent = new Intent();
        intent.setAction(this.service.getPackageName() + EVENT_RECORDER_ERROR);
        intent.putExtra(FIELD_RECORDER_ERROR, exception);
        service.sendBroadcast(intent);
    }

    /**
     * With splitting on, restarts the recording so the next track gets a new file with a fresh
     * start time and therefore a new timestamp. The restart happens only if playback is still
     * PLAY, because startRecording checks isPlaying.
     */
    public void checkRecording() {
        if (isRecording && splitRecords) {
            stopRecording();
            startRecording();
        }
    }

    public RecorderCallback getRadioRecorder() {
        return this.radioRecorder;
    }

    @Override
    public void onSendBroadcast(Intent intent) {
    }

    @Override
    public void release() {
        // Undoes the constructor's registration; after this the handler no longer receives
        // playback or radio-info broadcasts.
        this.service.unregisterReceiver(this.receiver);
    }

    /**
     * Routes the registered broadcasts into handleMessage, the same path used for direct requests.
     */
    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleMessage(intent);
        }
    }

    private class MRecordFileHandler implements RadioRecorder.RecordFileHandler {

        public MRecordFileHandler() {
        }

        /**
         * Builds a relative path: the cleaned station title as a folder, then the cleaned track
         * title and the start time in seconds in brackets. For example, station "Jazz", track
         * "Song" and recordingStartupTime 123456789 give fixFileName("Jazz") + "/" +
         * fixFileName("Song") + "[123456]". With no station title, the folder part is left out.
         */
        @Override
        public String getFileName() {
            String radioTitle = getRadioTitle();
            String trackTitle = getTrackTitle();

            String fullFilename = "";

            if (radioTitle != null) {
                fullFilename += FileUtils.fixFileName(radioTitle) + "/";
            }

            fullFilename += FileUtils.fixFileName(trackTitle);

            fullFilename += getTimestampString();

            return fullFilename;
        }

        private String getTimestampString() {
            return "[" + getRecordingTime() + "]";
        }

        /**
         * Integer division turns milliseconds into whole seconds; for example, 123456789 becomes
         * 123456.
         */
        private long getRecordingTime() {
            return recordingStartupTime / 1000;
        }

        @Override
        public RecordInfo getFileMetadata() {
            String radioTitle = getRadioTitle();
            String trackTitle = getTrackTitle();
            String coverPath = getCoverPath();
            // An empty or null track title gets a fallback such as "Records - Track #123456".
            // RecordInfo then splits it at " - ", so author becomes "Records" and track becomes
            // "Track #123456".
            if (TextUtils.isEmpty(trackTitle)) {
                trackTitle = "Records - Track #" + getRecordingTime();
            }

            return new RecordInfo(radioTitle, trackTitle, coverPath);
        }

        @Override
        public String getRecordingsFolder() {
            return recordingDirectory;
        }

        @Override
        public void onFileCreated(String filePath, RecordInfo fileInfo) {
            // Any exception here is dropped, so no new-file broadcast is sent for that file.
            try {
                File resultFile = new File(filePath);
                // run media scanner to add new file to media library
                service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(resultFile)));

                Log.i("RecordFileHandler", "rescan media data");

                // The record item is built from the saved file and broadcast so listeners learn of
                // the new recording.
                MediaData recordItem = RecordsUtils.buildRecordItem(resultFile);
                sendRecorderNewFileInfo(recordItem);
            } catch (Exception ignore) {}
        }

        @Override
        public void onRecordError(Exception exception) {
            Log.e("RecordFileHandler", "" + exception.getMessage());
            sendRecorderError(exception);
        }
    }

    /**
     * Keeps isRecording in step with the state the recorder reports and broadcasts each change; an
     * error clears the flag but sends only the error, not a status.
     */
    private class MRecorderStatusListener implements RadioRecorder.RecorderStatusListener {
        @Override
        public void onRecordStarted() {
            isRecording = true;
            sendRecorderStatus(isRecording, recordingStartupTime);
        }

        @Override
        public void onRecordStopped() {
            isRecording = false;
            sendRecorderStatus(isRecording, recordingStartupTime);
        }

        @Override
        public void onRecordError(Exception exception) {
            isRecording = false;
            sendRecorderError(exception);
        }
    }
}
