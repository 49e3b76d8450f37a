package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the stream player of the AACDecoder library (com.spoledge.aacdecoder), written
 * from its callers ({@code RadioPlayerHandler} and the recorders).
 *
 * <p>{@link #playAsync} opens the HTTP (ICY) stream on its own thread with the callback's User-Agent
 * and {@code Icy-MetaData: 1}, reports each response header and each ICY metadata field through
 * {@link PlayerCallback#playerMetadata}, picks "AAC" or "MP3" from the content type and hands the
 * compressed audio bytes, without the metadata blocks, to the {@link RecorderCallback}'s listener.
 * It opens an {@link AudioTrack} for the output (44100 Hz stereo PCM16, the streams' nominal format),
 * but decoding to sound is the native decoder's part and is not done here: no PCM is written, so the
 * time-shift figures of the callback are not used and the output buffer is reported as full.
 *
 * <p>Events: playerMetadata (headers), playerAudioTrackCreated and playerStarted with the first
 * audio, playerPCMFeedBuffer and playerMetadata while playing, then playerException (on failure
 * only) and playerStopped, which ends every run.
 */
public class MultiPlayer {

    private static final int CHUNK_SIZE = 4096;
    private static final int SAMPLE_RATE = 44100;

    private final PlayerCallback playerCallback;
    private final RecorderCallback recorderCallback;
    private final int audioBufferCapacityMs;
    private volatile String metadataCharEnc = "UTF-8";
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;
    private Thread thread;

    /**
     * decodeBufferCapacityMs is ignored here because nothing is decoded; the library sizes its
     * decoder's input buffer from it.
     */
    public MultiPlayer(PlayerCallback playerCallback, RecorderCallback recorderCallback,
                       int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.playerCallback = playerCallback;
        this.recorderCallback = recorderCallback;
        this.audioBufferCapacityMs = audioBufferCapacityMs;
    }

    /** The charset of the ICY metadata text. */
    public void setMetadataCharEnc(String charset) {
        metadataCharEnc = charset;
    }

    /** Starts playing on a new thread and returns at once. */
    public void playAsync(final String url) {
        stopped = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play(url);
            }
        }, "MultiPlayer");
        thread.start();
    }

    /**
     * Stops playing. The stream is closed and, unless called from the player's own thread (from a
     * callback), this waits briefly for the player to end, so playerStopped has usually been called
     * when it returns.
     */
    public void stop() {
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void play(String url) {
        BufferListener listener = null;
        AudioTrack track = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            if (playerCallback.getUserAgent() != null) {
                c.setRequestProperty("User-Agent", playerCallback.getUserAgent());
            }
            c.setRequestProperty("Icy-MetaData", "1");
            InputStream in = c.getInputStream();
            for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
                for (String value : header.getValue()) {
                    playerCallback.playerMetadata(header.getKey(), value);
                }
            }
            String format = formatOf(c.getContentType());
            int metaint = c.getHeaderFieldInt("icy-metaint", 0);

            if (recorderCallback != null) {
                listener = recorderCallback.getBufferListener(format);
            }
            if (listener != null) {
                listener.onBufferReadingStart(CHUNK_SIZE);
            }

            DataInputStream data = new DataInputStream(in);
            int untilMeta = metaint;
            while (!stopped) {
                int want = metaint > 0 ? Math.min(CHUNK_SIZE, untilMeta) : CHUNK_SIZE;
                byte[] chunk = new byte[want];
                int n = data.read(chunk, 0, want);
                if (n < 0) {
                    break;
                }
                if (n > 0) {
                    if (track == null) {
                        track = createTrack();
                        playerCallback.playerAudioTrackCreated(track);
                        track.play();
                        playerCallback.playerStarted();
                    }
                    if (listener != null) {
                        listener.onBuffer(new BufferReader.Buffer(chunk, n));
                    }
                    playerCallback.playerPCMFeedBuffer(true, audioBufferCapacityMs, audioBufferCapacityMs);
                }
                untilMeta -= n;
                if (metaint > 0 && untilMeta == 0) {
                    byte[] meta = new byte[data.readUnsignedByte() * 16];
                    data.readFully(meta);
                    if (meta.length > 0 && !stopped) {
                        reportMetadata(meta);
                    }
                    untilMeta = metaint;
                }
            }
        } catch (Exception e) {
            // A stream closed by stop() is no failure.
            if (!stopped) {
                playerCallback.playerException(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (listener != null) {
                listener.onBufferReadingStop();
            }
            if (track != null) {
                track.release();
            }
            // Nothing is decoded, so the decoding performance figure is 0.
            playerCallback.playerStopped(0);
        }
    }

    private static String formatOf(String contentType) throws IOException {
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.contains("mpeg") || type.contains("mp3")) {
            return "MP3";
        }
        if (type.contains("aac")) {
            return "AAC";
        }
        throw new IOException("Unsupported stream content type: " + contentType);
    }

    private AudioTrack createTrack() {
        // The library opens its track with the sample rate and channel count of the first decoded
        // frames; here they are fixed, giving 176 bytes per millisecond (44100 × 4 / 1000 in
        // integer arithmetic), so 1500 ms asks for 264000 bytes unless the minimum buffer size is
        // larger.
        int bytes = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                SAMPLE_RATE * 4 / 1000 * audioBufferCapacityMs);
        return new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bytes, AudioTrack.MODE_STREAM);
    }

    /** Reports each field of {@code StreamTitle='Artist - Title';StreamUrl='...';}. */
    private void reportMetadata(byte[] meta) {
        int end = meta.length;
        while (end > 0 && meta[end - 1] == 0) {
            end--;
        }
        String text = new String(meta, 0, end, Charset.forName(metadataCharEnc));
        int pos = 0;
        while (pos < text.length()) {
            int eq = text.indexOf("='", pos);
            if (eq < 0) {
                break;
            }
            int close = text.indexOf("';", eq + 2);
            if (close < 0) {
                close = text.endsWith("'") ? text.length() - 1 : text.length();
            }
            playerCallback.playerMetadata(text.substring(pos, eq).trim(), text.substring(eq + 2, close));
            pos = close + 2;
        }
    }
}
