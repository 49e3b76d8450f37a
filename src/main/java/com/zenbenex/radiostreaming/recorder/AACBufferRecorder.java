/*
 * Records an AAC stream by cutting each decoder chunk into whole ADTS frames and writing only
 * complete frames to the stream the listener supplies. Incoming bytes are appended to frameBuffer
 * after the bytes left over from the last chunk. Frames are written while more than one maximum
 * frame remains past the scan point, and the unwritten tail is moved to the front for the next
 * chunk. onBufferReadingStart must run before onBuffer, and setRecordListener must run before any
 * start, stop, pause or resume call. Every status change and every write happens while holding
 * bufferLocker.
 */
package com.zenbenex.radiostreaming.recorder;

import android.util.Log;

import com.spoledge.aacdecoder.BufferReader;

import java.io.OutputStream;

public class AACBufferRecorder implements BufferRecorder {

    private static final int RECORDING_STATUS_ACTIVE = 1;
    private static final int RECORDING_STATUS_PAUSED = 2;
    private static final int RECORDING_STATUS_STOPPED = 0;
    /**
     * onBuffer keeps scanning only while more than this many bytes lie past the scan point, so up
     * to this many bytes wait in frameBuffer for the next chunk.
     */
    private static final int MAXIMUM_FRAME_SIZE = 6144; // 1536 x 4;

    private OutputStream outputStream;
    private RecordListener recordListener;
    private ADTSFrame adtsFrame;
    byte[] frameBuffer;
    private Object bufferLocker = new Object();
    /**
     * Holds one of the three RECORDING_STATUS values and is written only inside bufferLocker.
     */
    private volatile int recordingStatus = RECORDING_STATUS_STOPPED;
    /**
     * Count of bytes at the front of frameBuffer carried over from earlier chunks and not yet
     * written; each startRecording resets it to 0, so a new recording starts with no leftovers.
     */
    private int readyToWrite = 0;

    @Override
    public void onBufferReadingStart(int bufferSize) {
        // Holds a whole chunk after the bytes carried over from the previous one, which are fewer
        // than four maximum frames (24576 bytes), so the copy below always fits.
        frameBuffer = new byte[MAXIMUM_FRAME_SIZE*4 + bufferSize];
        // adtsFrame is built on this same array, so headers are parsed in place where onBuffer
        // copied the data.
        adtsFrame = new ADTSFrame(frameBuffer);
    }

    @Override
    public void onBufferReadingStop() {
        stopRecording();
    }

    // Finds the next ADTS sync word (0xFFF) starting at offset
    private int getHeaderPosition(byte[] framesBuffer, int offset) {
        int length = framesBuffer.length;
        int pos = -1;
        // Stops one byte short of the end because a sync word needs the following byte, and
        // returns -1 when nothing matches. It scans the whole array, not just the filled part, so
        // callers must reject a position at or past readyToWrite.
        while(pos == -1 && offset < length - 1) {
            int b0 = framesBuffer[offset++] & 0xFF;
            // A match is 0xFF followed by a byte whose high four bits are all ones; pos is set
            // back one because offset was already advanced.
            if(b0 == 0xFF && ((framesBuffer[offset] & 0xFF) >> 4 & 0xF) == 0xF) {
                pos = offset - 1;
            }
        }
        return pos;
    }

    @Override
    public void startRecording() throws BaseRecorder.RecorderException {
        synchronized (bufferLocker) {
            // A RecorderException from the listener leaves the status unchanged and propagates to
            // the caller.
            outputStream = recordListener.onRecordStarted();
            recordingStatus = RECORDING_STATUS_ACTIVE;
            readyToWrite = 0;
        }

        // A null stream still counts as started, so stopRecording reports a stop with a null
        // stream and resets the status.
        if (outputStream == null) {
            stopRecording();
        }
    }

    @Override
    public void stopRecording() {
        synchronized (bufferLocker) {
            // Repeated stops reach the listener only once.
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
            // Chunks that arrive while stopped or paused are dropped rather than buffered.
            if (outputStream != null && recordingStatus == RECORDING_STATUS_ACTIVE) {
                try {
                    byte[] in = buffer.getData();
                    int inLen = buffer.getSize();

                    if (readyToWrite >= 0) {
                        System.arraycopy(in, 0, frameBuffer, readyToWrite, inLen);
                    } else {
                        readyToWrite = 0;
                    }
                    readyToWrite += inLen;

                    int index = 0;
                    int frameOffset = 0;

                    // Example with 4096-byte chunks from a fresh start: the first leaves
                    // readyToWrite at 4096, which is not over 6144, so nothing is written and all
                    // of it carries over. The second makes 8192, and frames are written from the
                    // front until no more than 6144 bytes lie past index.
                    while (readyToWrite - index > MAXIMUM_FRAME_SIZE) {
                        frameOffset = index;
                        int pos = getHeaderPosition(frameBuffer, frameOffset);
                        // No sync word in the filled data: keep only the last byte, which may be
                        // the first half of a sync word split across chunks.
                        if (pos == -1 || pos >= readyToWrite) {
                            index = readyToWrite - 1;
                            break;
                        }
                        adtsFrame.read(pos+1);
                        int fullFrameLength = adtsFrame.getFullFrameLength();
                        // A bad length means a false sync match, so step one byte past it and scan
                        // again.
                        if (fullFrameLength <= 0) {
                            Log.e("onBuffer", "fullFrameLength: " + fullFrameLength);
                            index = pos + 1;
                            continue;
                        }
                        // Incomplete frame: keep it from its header so it is written whole once
                        // the next chunk arrives.
                        if (pos + fullFrameLength > readyToWrite) {
                            index = pos;
                            break;
                        }
                        outputStream.write(frameBuffer, pos, fullFrameLength);
                        index = pos + fullFrameLength;
                    }
                    // The unwritten tail moves to the front so the next chunk is appended right
                    // after it.
                    readyToWrite -= index;
                    if (readyToWrite > 0) {
                        System.arraycopy(frameBuffer, index, frameBuffer, 0, readyToWrite);
                    }
                    Log.i("recording", "added " + index + " bytes");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Runs inside bufferLocker, and stopRecording takes the same lock again, which
                    // Java monitors allow, so the listener sees the failure first and then the
                    // stop.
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
