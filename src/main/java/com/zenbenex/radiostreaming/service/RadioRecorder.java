/*
 * Concrete recorder that supplies AACMP3BaseRecorder with one buffer recorder and one record
 * listener per format, MP3 and AAC, both listeners built on the same RecordFileHandler. It wraps
 * the start and stop callbacks so a RecorderStatusListener hears about them after the base class
 * has run, and forwards recorder errors to that listener. The nested interfaces define what the
 * file side provides and receives, and which status events are reported.
 */
package com.zenbenex.radiostreaming.service;

import com.zenbenex.radiostreaming.handlers.RecordInfo;
import com.zenbenex.radiostreaming.recorder.AACBufferRecorder;
import com.zenbenex.radiostreaming.recorder.AACMP3BaseRecorder;
import com.zenbenex.radiostreaming.recorder.AACRecordListener;
import com.zenbenex.radiostreaming.recorder.BaseRecorder;
import com.zenbenex.radiostreaming.recorder.BufferRecorder;
import com.zenbenex.radiostreaming.recorder.MP3BufferRecorder;
import com.zenbenex.radiostreaming.recorder.MP3RecordListener;

import java.io.OutputStream;

/**
 * Handles audio stream recording.
 * Uses AACBufferRecorder, MP3BufferRecorder implementations
 */

public class RadioRecorder extends AACMP3BaseRecorder {

    private RecorderStatusListener recorderStatusListener;

    private MP3BufferRecorder mp3BufferRecorder;
    private MP3RecordListener mp3RecordListener;
    private AACBufferRecorder aacBufferRecorder;
    private AACRecordListener aacRecordListener;

    /**
     * The status listener may be null, and its callbacks are then skipped; the file handler is
     * passed on to both record listeners as given.
     */
    public RadioRecorder(RecorderStatusListener recorderStatusListener, RecordFileHandler recordFileHandler) {
        this.recorderStatusListener = recorderStatusListener;

        aacBufferRecorder = new AACBufferRecorder();
        aacRecordListener = new AACRecordListener(recordFileHandler);

        mp3BufferRecorder = new MP3BufferRecorder();
        mp3RecordListener = new MP3RecordListener(recordFileHandler);
    }

    @Override
    protected BufferRecorder getMP3BufferRecorder() {
        return mp3BufferRecorder;
    }

    @Override
    protected BufferRecorder.RecordListener getMP3RecordListener() {
        return mp3RecordListener;
    }

    @Override
    protected BufferRecorder getAACBufferRecorder() {
        return aacBufferRecorder;
    }

    @Override
    protected BufferRecorder.RecordListener getAACRecordListener() {
        return aacRecordListener;
    }

    @Override
    public OutputStream onRecordStarted() throws BaseRecorder.RecorderException {
        // If the base class throws, the exception leaves this method before the status listener is
        // told that recording started.
        OutputStream out = super.onRecordStarted();
        if (recorderStatusListener != null)
            recorderStatusListener.onRecordStarted();
        return out;
    }

    @Override
    public void onRecordStopped(OutputStream out) {
        super.onRecordStopped(out);
        if (recorderStatusListener != null)
            recorderStatusListener.onRecordStopped();
    }

    @Override
    protected void onRecorderExeption(Exception e) {
        if (recorderStatusListener != null)
            recorderStatusListener.onRecordError(e);
    }

    /**
     * MP3RecordListener reads the folder, file name and metadata when each recording starts, and
     * calls onFileCreated or onRecordError when it stops.
     */
    public interface RecordFileHandler {
        public String getFileName();

        public String getRecordingsFolder();

        public RecordInfo getFileMetadata();

        public void onFileCreated(String fullFileName, RecordInfo fileMetaData);

        public void onRecordError(Exception e);
    }

    /**
     * Thrown by MP3RecordListener when the copied file cannot be read or tagged, after that file
     * has been deleted.
     */
    public static class ZeroTrackExcception extends BaseRecorder.RecorderException {

        public ZeroTrackExcception(String msg) {
            super(msg);
        }

    }

    public interface RecorderStatusListener {
        public void onRecordStarted();

        public void onRecordStopped();

        public void onRecordError(Exception exception);
    }

}
