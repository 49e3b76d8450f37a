package com.spoledge.aacdecoder;

/**
 * A stand-in for the recorder hook of the (modified) AACDecoder library, written from its callers
 * ({@code RadioPlayerHandler}, {@code BaseRecorder}): once the stream's format is known,
 * {@link MultiPlayer} asks for a listener of the compressed stream bytes.
 */
public interface RecorderCallback {

    /**
     * @param format "AAC" or "MP3"
     * @return the listener that receives the stream bytes, or null for none
     */
    BufferListener getBufferListener(String format);
}
