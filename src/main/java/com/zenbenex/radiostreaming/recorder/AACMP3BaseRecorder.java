/*
 * Maps the format name the decoder passes in to a matching buffer recorder and record listener,
 * and leaves subclasses to build each of them; any name other than "AAC" or "MP3" yields null.
 */
package com.zenbenex.radiostreaming.recorder;

public abstract class AACMP3BaseRecorder extends BaseRecorder {

    @Override
    protected BufferRecorder getBufferRecorder(String format) {
        // Matching is exact and case-sensitive, and a null format throws NullPointerException from
        // the string switch. A null result here makes BaseRecorder report
        // NotFoundRecorderException.
        switch (format) {
            case "AAC":
                return getAACBufferRecorder();
            case "MP3":
                return getMP3BufferRecorder();
            default:
                return null;
        }
    }

    @Override
    protected BufferRecorder.RecordListener getRecordListener(String format) {
        // Uses the same names as getBufferRecorder, so BaseRecorder gets both halves for a format
        // or neither.
        switch (format) {
            case "AAC":
                return getAACRecordListener();
            case "MP3":
                return getMP3RecordListener();
            default:
                return null;
        }
    }

    protected abstract BufferRecorder getAACBufferRecorder();

    protected abstract BufferRecorder.RecordListener getAACRecordListener();

    protected abstract BufferRecorder getMP3BufferRecorder();

    protected abstract BufferRecorder.RecordListener getMP3RecordListener();
}
