/*
 * Records an MP3 stream by writing each decoder chunk to the listener's stream exactly as
 * received, with no frame parsing. The start, pause, resume and stop status rules match those of
 * the AAC recorder. setRecordListener must be called before any control method, because these call
 * the listener without a null check. All status changes and writes happen under bufferLocker.
 */
package com.zenbenex.radiostreaming.recorder;

import android.util.Log;

import com.spoledge.aacdecoder.BufferReader;

import java.io.IOException;
import java.io.OutputStream;

public class MP3BufferRecorder implements BufferRecorder {

    private static final int RECORDING_STATUS_ACTIVE = 1;
    private static final int RECORDING_STATUS_PAUSED = 2;
    private static final int RECORDING_STATUS_STOPPED = 0;

    private OutputStream outputStream;
    private RecordListener recordListener;
    private Object bufferLocker = new Object();
    private volatile int recordingStatus = RECORDING_STATUS_STOPPED;

    @Override
    public void onBufferReadingStart(int bufferSize) {

    }

    @Override
    public void onBufferReadingStop() {
        // The end of the stream ends the recording, so the listener gets its stop call.
        stopRecording();
    }

    @Override
    public void startRecording() throws BaseRecorder.RecorderException {
        synchronized (bufferLocker) {
            outputStream = recordListener.onRecordStarted();
            recordingStatus = RECORDING_STATUS_ACTIVE;
        }

        // A null stream leaves nothing to write to, so the recording is stopped at once and the
        // listener receives a stop with null.
        if (outputStream == null) {
            stopRecording();
        }
    }

    @Override
    public void stopRecording() {
        synchronized (bufferLocker) {
            if (recordingStatus != RECORDING_STATUS_STOPPED) {
                recordListener.onRecordStopped(outputStream);
                recordingStatus = RECORDING_STATUS_STOPPED;
            }
        }
    }

    @Override
    public void pauseRecording() {
        synchronized (bufferLocker) {
            if (recordingStatus == RECORDING_STATUS_ACTIVE) {
                recordListener.onRecordPaused(outputStream);
                recordingStatus = RECORDING_STATUS_PAUSED;
            }
        }
    }

    @Override
    public void resumeRecording() {
        synchronized (bufferLocker) {
            if (recordingStatus == RECORDING_STATUS_PAUSED) {
                recordListener.onRecordResumed(outputStream);
                recordingStatus = RECORDING_STATUS_ACTIVE;
            }
        }
    }

    @Override
    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    @Override
    public void onBuffer(BufferReader.Buffer buffer) {
        synchronized (bufferLocker) {
            // Chunks that arrive during a pause or after a stop are dropped, so output can begin
            // or end partway through a frame.
            if (outputStream != null && recordingStatus == RECORDING_STATUS_ACTIVE) {
                byte[] in = buffer.getData();
                int size = buffer.getSize();
                try {
                    outputStream.write(in, 0, size);
                    Log.i("recording", "added " + size + " bytes");
                } catch (IOException e) {
                    e.printStackTrace();
                    // Still inside bufferLocker, and stopRecording re-enters the same monitor, so
                    // the failure is reported before the stop.
                    onRecordFail(e);
                }
            }
        }
    }

    private void onRecordFail(Exception e) {
        if (recordListener != null) {
            recordListener.onRecordException(e);
        }
        stopRecording();
    }
}
