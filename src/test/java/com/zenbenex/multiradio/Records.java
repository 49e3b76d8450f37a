/*
 * Fakes recordings for Robolectric's media shadows. add writes a file holding just the mark that
 * names it and registers its tags, duration and cover under the DataSource built from that mark.
 * install routes opens by descriptor through sourceOf, which reads the mark back and so reaches
 * the same key; it also records each MediaPlayer created, so isPlaying and player can inspect the
 * latest one. install must run in each test before the app touches a record, since the shadows and
 * the static state here do not carry over cleanly between tests.
 */
package com.zenbenex.multiradio;

import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Recordings as a device's media framework would report them. Each file the test puts in the
 * records folder holds only a short mark naming it; the tags, the duration and the embedded cover
 * a device would read from it are registered with Robolectric's media shadows under that mark, and
 * the app opens the files by descriptor as it does on a device.
 */
public final class Records {

    /**
     * Begins the content of every record file and its DataSource key; a file that does not start
     * with it gets the default descriptor naming.
     */
    private static final String MARK = "record:";

    /**
     * Replaced by each MediaPlayer created, so only the latest player is tracked.
     */
    private static ShadowMediaPlayer lastPlayer;

    /** Embedded pictures by data source, read by {@link ShadowRecordRetriever}. */
    static final Map<DataSource, byte[]> pictures = new HashMap<>();

    private Records() {
    }

    /** To be called before the app opens any record (the shadows are reset between tests). */
    public static void install() {
        // Drops covers registered by an earlier test.
        pictures.clear();
        lastPlayer = null;
        // Without this transform, a source opened by descriptor would be keyed by descriptor and
        // offset and match none of the registered metadata.
        DataSource.setFileDescriptorTransform(Records::sourceOf);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    /** Whether the app's latest media player is playing the named record file. */
    public static boolean isPlaying(String name) {
        // Needs both the playing state and the source: a paused player, or one on another file,
        // gives false.
        return lastPlayer != null && lastPlayer.isReallyPlaying()
                && DataSource.toDataSource(MARK + name).equals(lastPlayer.getDataSource());
    }

    /** The app's latest media player, or null. */
    public static ShadowMediaPlayer player() {
        return lastPlayer;
    }

    /** Names an opened record file by its mark, read without moving the descriptor's position. */
    private static String sourceOf(FileDescriptor fd, long offset) {
        try {
            // A record file holds only its mark, so 256 bytes read all of it when the name is
            // under 249 UTF-8 bytes after the 7-byte prefix.
            ByteBuffer buffer = ByteBuffer.allocate(256);
            // The positional read leaves the descriptor's position as it was, so the app still
            // reads from the start; closing this stream would also close the app's descriptor, so
            // it stays open.
            new FileInputStream(fd).getChannel().read(buffer, 0);
            // position() is the count of bytes read, so unused zero bytes of the buffer are left
            // out.
            String text = new String(buffer.array(), 0, buffer.position(), StandardCharsets.UTF_8);
            if (text.startsWith(MARK)) {
                return text;
            }
        } catch (IOException ignored) {
            // not a record: named as the shadows do by default
        }
        return fd + ":" + offset;
    }

    /** The folder the app scans for recordings by default. */
    public static File dir() {
        // Reads the app's settings, so the app instance must already exist.
        return new File(MultiRadioApp.getInstance().getSettings().getRecordingDir());
    }

    /** Writes a record file with the given tags (null for none), duration, modification time and cover. */
    public static File add(String name, String title, String artist, String album, int durationMs,
                           long modified, byte[] cover) throws IOException {
        File file = new File(dir(), name);
        // Creates the folder on first use; an existing folder is fine and the result is not
        // checked.
        file.getParentFile().mkdirs();
        String mark = MARK + name;
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(mark.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        // Set after the stream is closed, so writing cannot move the time again.
        file.setLastModified(modified);
        // Built from the same string sourceOf returns for this file, which ties the registered
        // data to the app's later opens.
        DataSource source = DataSource.toDataSource(mark);
        if (title != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        }
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
        if (album != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
        // Duration is always registered, as a decimal string, the form the retriever returns;
        // MediaInfo gives the player the same duration with no preparation delay.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        if (cover != null) {
            // Read back by ShadowRecordRetriever when the app asks for the embedded picture.
            pictures.put(source, cover);
        }
        return file;
    }

    /** A tiny PNG picture of one colour. */
    public static byte[] picture(int rgb) throws IOException {
        // 4x4 RGB image, then PNG-encoded: picture(0xFF0000) gives a red square, and any alpha
        // byte is dropped by TYPE_INT_RGB.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
