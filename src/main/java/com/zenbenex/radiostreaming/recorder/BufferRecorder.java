/*
 * Combines the decoder's buffer callbacks with recording controls, and defines the listener to
 * which a buffer recorder reports start, pause, resume, stop and failures.
 */
package com.zenbenex.radiostreaming.recorder;

import com.spoledge.aacdecoder.BufferListener;

import java.io.OutputStream;

public interface BufferRecorder extends BufferListener, Recorder {

    void setRecordListener(RecordListener listener);

    interface RecordListener {
        /**
         * Supplies the stream that recorded data is written to; the other calls receive that same
         * stream, which is null if this returned null.
         */
        OutputStream onRecordStarted() throws BaseRecorder.RecorderException;
        void onRecordPaused(OutputStream outputStream);
        void onRecordResumed(OutputStream outputStream);
        void onRecordStopped(OutputStream outputStream);
        void onRecordException(Exception e);
    }
}
