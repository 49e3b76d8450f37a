package com.spoledge.aacdecoder;

/**
 * A stand-in for the buffer listener of the (modified) AACDecoder library, written from its
 * callers ({@code BufferRecorder}, {@code AACBufferRecorder}, {@code MP3BufferRecorder}): it receives
 * the stream's compressed audio bytes, without the ICY metadata, chunk by chunk.
 */
public interface BufferListener {

    /** Reading starts; no chunk is longer than {@code bufferSize} bytes. */
    void onBufferReadingStart(int bufferSize);

    /** Reading has ended (stop, end of stream or error). */
    void onBufferReadingStop();

    /** One chunk: the first {@code getSize()} bytes of {@code getData()}. */
    void onBuffer(BufferReader.Buffer buffer);
}
