package com.spoledge.aacdecoder;

/**
 * A stand-in for the AACDecoder library's buffer reader, written from its callers
 * ({@code AACBufferRecorder}, {@code MP3BufferRecorder}), which use only its {@link Buffer}: a chunk
 * of stream bytes that {@link MultiPlayer} hands to a {@link BufferListener}.
 */
public class BufferReader {

    public static class Buffer {
        private final byte[] data;
        private final int size;

        Buffer(byte[] data, int size) {
            this.data = data;
            this.size = size;
        }

        public byte[] getData() {
            return data;
        }

        public int getSize() {
            return size;
        }
    }
}
