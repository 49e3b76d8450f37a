/*
 * Decodes only the frame-length field of an ADTS header and keeps the latest result; the buffer is
 * held, not copied.
 */
package com.zenbenex.radiostreaming.recorder;

/**
 * Reads the ADTS header of a frame in a shared buffer. read() takes the index of the header's
 * second byte, the one after the first 0xFF of the sync word.
 */
class ADTSFrame {

    private final byte[] buffer;
    private int fullFrameLength;

    ADTSFrame(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * Since offset points at the header's 2nd byte, offset + 2 to offset + 4 are its 4th to 6th
     * bytes; there is no bounds check, so all three must lie inside the buffer.
     */
    void read(int offset) {
        // aac_frame_length, header included: 2 bits of the 4th header byte, all of the 5th and the
        // top 3 bits of the 6th.
        fullFrameLength = ((buffer[offset + 2] & 0x03) << 11)
                | ((buffer[offset + 3] & 0xFF) << 3)
                | ((buffer[offset + 4] & 0xE0) >> 5);
    }

    int getFullFrameLength() {
        return fullFrameLength;
    }
}
