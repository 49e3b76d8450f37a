/*
 * Acts as the decoder's recorder callback. When asked for a buffer listener for a format, it picks
 * a buffer recorder and a record listener for that format and then sits between them: recording
 * controls go to the buffer recorder, and the buffer recorder's events go to the listener.
 * getBufferListener must run before startRecording; until then start throws, and stop, pause and
 * resume do nothing. Unknown formats are reported through onRecorderExeption.
 */
package com.zenbenex.radiostreaming.recorder;

import com.spoledge.aacdecoder.BufferListener;
import com.spoledge.aacdecoder.RecorderCallback;

import java.io.OutputStream;

public abstract class BaseRecorder implements RecorderCallback, Recorder, BufferRecorder.RecordListener {

    private BufferRecorder bufferRecorder;
    private String currentFormat;
    private BufferRecorder.RecordListener recordListener;

    @Override
    public BufferListener getBufferListener(String format) {
        currentFormat = format;

        // Each call replaces both stored objects, so controls always go to the recorder chosen for
        // the latest format.
        bufferRecorder = getBufferRecorder(format);
        recordListener = getRecordListener(format);

        if (bufferRecorder != null) {
            // The recorder reports to this object rather than to the format listener, so a null
            // listener is tolerated by the null checks below.
            bufferRecorder.setRecordListener(this);
        } else {
            onRecorderExeption(new NotFoundRecorderException(format));
        }
        // Returns null, after the error has been reported, for a format with no recorder.
        return bufferRecorder;
    }

    protected abstract BufferRecorder getBufferRecorder(String format);

    protected abstract BufferRecorder.RecordListener getRecordListener(String format);

    protected abstract void onRecorderExeption(Exception e);

    @Override
    public void startRecording() throws RecorderException {
        if (bufferRecorder != null) {
            bufferRecorder.startRecording();
        } else {
            throw new StartRecordException(currentFormat);
        }
    }

    @Override
    public void stopRecording() {
        if (bufferRecorder != null) {
            bufferRecorder.stopRecording();
        }
    }

    @Override
    public void pauseRecording() {
        if (bufferRecorder != null) {
            bufferRecorder.pauseRecording();
        }
    }

    @Override
    public void resumeRecording() {
        if (bufferRecorder != null) {
            bufferRecorder.resumeRecording();
        }
    }

    @Override
    public OutputStream onRecordStarted() throws RecorderException {
        if (recordListener != null) {
            return recordListener.onRecordStarted();
        }
        // With no listener the recording gets no stream, and the buffer recorder then stops it
        // right away.
        return null;
    }

    @Override
    public void onRecordPaused(OutputStream outputStream) {
        if (recordListener != null) {
            recordListener.onRecordPaused(outputStream);
        }
    }

    @Override
    public void onRecordResumed(OutputStream outputStream) {
        if (recordListener != null) {
            recordListener.onRecordResumed(outputStream);
        }
    }

    @Override
    public void onRecordStopped(OutputStream outputStream) {
        if (recordListener != null) {
            recordListener.onRecordStopped(outputStream);
        }
    }

    @Override
    public void onRecordException(Exception e) {
        if (recordListener != null) {
            recordListener.onRecordException(e);
        }
    }

    public static class RecorderException extends Exception {
        public RecorderException(String message) {
            super(message);
        }
    }

    /**
     * These exceptions carry the format name as their message.
     */
    public static class NotFoundRecorderException extends RecorderException {
        public NotFoundRecorderException(String format) {
            super(format);
        }
    }

    public static class StartRecordException extends RecorderException {
        public StartRecordException(String format) {
            super(format);
        }
    }

    public static class EndRecordException extends RecorderException {
        public EndRecordException(String format) {
            super(format);
        }
    }
}
