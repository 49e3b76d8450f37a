/*
 * Drives the running app under Robolectric through the recording features, then reads the finished
 * files back with jaudiotagger for tags and cover art and with mp4parser for AAC sample sizes.
 * Before each test, DataSource's descriptor transform is pointed at readTags, so every file the
 * app opens by descriptor gets its tags and duration registered in ShadowMediaMetadataRetriever
 * under a fresh name. Robolectric's recorded broadcasts and toasts are the shared record that
 * broadcasts, lastTitle and the toast asserts read. chooseSection and frames move through the
 * drawer by clicking and by drawing the window while the main looper advances. After each test the
 * player is stopped.
 */
package com.zenbenex.radiostreaming.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.spoledge.aacdecoder.BufferReader;
import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.AppSettings;
import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.multiradio.views.ChoseView;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.RadioRecorderHandler;
import com.zenbenex.radiostreaming.utils.RecordsUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 (record the stream) and J15 (records settings), driven from the running app against the
 * stand-in server's AAC and MP3 streams; the files are read back with jaudiotagger and isoparser.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobTest {

    private static final String STATION = "Stand-in Radio";

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, so every test plays from the same server.
        AppDriver.startServer();
    }

    /** The device's media framework reads the tags of the files the app opens (Robolectric's reads none). */
    @Before
    public void mediaFramework() {
        // jaudiotagger logs while it parses files, both in readTags and in the asserts; switching
        // its logger off keeps that out of the test output.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        // Reset before every test because the last test replaces the transform with one that
        // returns a fixed name; if it were not reset, later files would all be registered under
        // that single name.
        DataSource.setFileDescriptorTransform(RecordingJobTest::readTags);
    }

    /** A player left streaming would send its events into the next test's app. */
    @After
    public void stopPlayer() {
        // service() can be null when a test never started the app, as in the decoder-chunk test.
        if (service() != null) {
            service().getRadioPlayerHandler().stopPlayer();
        }
    }

    @Test
    public void recordsAacStreamToTaggedM4aFilesSplitAtEachNewTitle() throws Exception {
        MainActivity main = startPlaying();
        View rec = main.findViewById(R.id.record);
        TextView clock = main.findViewById(R.id.recordTime);
        rec.performClick();
        // The record tap makes the app request WRITE_EXTERNAL_STORAGE; the clock is expected only
        // after the granted result has been delivered.
        grantStoragePermission(main);
        assertTrue(AppDriver.waitFor(() -> clock.length() > 0, 3000));
        // A fresh recording starts its clock at "0:00".
        assertEquals("0:00", clock.getText().toString());
        assertTrue(checked(rec));

        // Split tracks is on by default: the next stream title closes the first file and opens the next.
        File station = new File(settings().getRecordingDir(), STATION);
        // files() counts only .m4a and .mp3 files, so this waits for the first recording file to
        // appear.
        assertTrue(AppDriver.waitFor(() -> files(station).size() == 1, 5000));
        // The recorder runs on real time, so the thread sleeps for 1.1 s; then the main looper is
        // advanced by 1 s so the clock's update runs, and the clock must read 0:01 to 0:09.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("0:0[1-9]"));
        rec.performClick();
        // The second tap stops the recording. A title change has closed the first file and the
        // stop closes the second, so exactly two files are expected.
        assertTrue(AppDriver.waitFor(() -> clock.length() == 0 && files(station).size() == 2, 3000));
        assertFalse(checked(rec));

        byte[] cover = Files.readAllBytes(cover().toPath());
        List<File> files = files(station);
        for (File file : files) {
            // Strips the counter and extension, so for example "Artist - Song[3].m4a" becomes
            // "Artist - Song"; splitting on " - " then gives the artist at [0] and the title at
            // [1].
            String title = file.getName().replaceAll("\\[\\d+\\]\\.m4a$", "");
            assertTrue(file.getName(), file.getName().matches(".+ - .+\\[\\d+\\]\\.m4a"));
            Tag tag = AudioFileIO.read(file).getTag();
            assertEquals(title.split(" - ")[1], tag.getFirst(FieldKey.TITLE));
            assertEquals(title.split(" - ")[0], tag.getFirst(FieldKey.ARTIST));
            assertEquals(STATION, tag.getFirst(FieldKey.ALBUM));
            assertArrayEquals(cover, tag.getFirstArtwork().getBinaryData());
            // Only whole ADTS frames: the stream's 743/744-byte frames are 736/737-byte samples.
            Set<Long> sizes = new HashSet<>();
            for (Sample sample : MovieCreator.build(file.getPath()).getTracks().get(0).getSamples()) {
                sizes.add(sample.getSize());
            }
            // The size check keeps the set non-empty because containsAll is also true for an empty
            // set, which would let a track with no samples pass.
            assertTrue(file.getName() + " " + sizes, sizes.size() > 0 && Arrays.asList(736L, 737L).containsAll(sizes));
            // Each finished file is announced by a toast: the message, ": ", then the file name
            // without its counter and extension.
            assertTrue(ShadowToast.showedToast(service().getString(R.string.message_new_track_recorded) + ": " + title));
        }
        assertNotEquals(files.get(0).getName(), files.get(1).getName());
        List<String> announced = new ArrayList<>();
        for (Intent intent : broadcasts(RadioRecorderHandler.EVENT_RECORDER_NEW_FILE_INFO)) {
            announced.add(((MediaData) intent.getSerializableExtra(RadioRecorderHandler.FIELD_RECORDER_NEW_FILE_INFO)).path);
        }
        // Compared as sets, so the order of the announcements and any repeats do not matter.
        assertEquals(paths(files), new HashSet<>(announced));
        // The records list is rescanned: both files, newest first.
        List<Intent> lists = broadcasts(".EVENT_MEDIA_LIST");
        // The last media-list broadcast is the most recent scan. Broadcasts are matched on the end
        // of their action, which ignores the package prefix.
        List<?> list = (List<?>) lists.get(lists.size() - 1).getSerializableExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_LIST");
        assertEquals(2, list.size());
        assertTrue(((MediaData) list.get(0)).creationTime >= ((MediaData) list.get(1)).creationTime);
        assertEquals(paths(files), new HashSet<>(Arrays.asList(((MediaData) list.get(0)).path, ((MediaData) list.get(1)).path)));
    }

    @Test
    public void splitTracksSwitchOffRecordsMp3StreamAsOneTaggedFile() throws Exception {
        // The user chose the 128 kbps (MP3) stream earlier.
        RuntimeEnvironment.getApplication().getSharedPreferences("channel_ahndler", Context.MODE_PRIVATE)
                .edit().putInt("pref_quality", 128).commit();
        MainActivity main = AppDriver.startApp();
        // Drawer row 5 shows the records settings (the split switch here, the storage row in the
        // storage test); row 1 shows the player.
        chooseSection(main, 5);
        SwitchCompat split = main.findViewById(R.id.splitTracks);
        assertTrue(split.isChecked());
        split.performClick();
        // One click turns the default "on" off, and the app's settings reflect the change at once.
        assertFalse(settings().getSplitTracks());
        chooseSection(main, 1);
        play(main);

        // The permission is granted before the record tap, so unlike the first test there is no
        // request to answer.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView clock = main.findViewById(R.id.recordTime);
        main.findViewById(R.id.record).performClick();
        assertTrue(AppDriver.waitFor(() -> clock.length() > 0, 3000));
        String title = lastTitle();
        // Waits for the stream title to change. With splitting off, that change must not close the
        // file, so the file keeps the title that was current when recording started.
        assertTrue(AppDriver.waitFor(() -> !title.equals(lastTitle()), 5000));
        Thread.sleep(500);
        main.findViewById(R.id.record).performClick();
        File station = new File(settings().getRecordingDir(), STATION);
        assertTrue(AppDriver.waitFor(() -> clock.length() == 0 && files(station).size() > 0, 3000));

        List<File> files = files(station);
        assertEquals(1, files.size());
        // \Q and \E make the title match literally, even if it contains regex characters.
        assertTrue(files.get(0).getName(), files.get(0).getName().matches("\\Q" + title + "\\E\\[\\d+\\]\\.mp3"));
        AudioFile mp3 = AudioFileIO.read(files.get(0));
        Tag tag = mp3.getTag();
        assertEquals(title.split(" - ")[1], tag.getFirst(FieldKey.TITLE));
        assertEquals(title.split(" - ")[0], tag.getFirst(FieldKey.ARTIST));
        assertEquals(STATION, tag.getFirst(FieldKey.ALBUM));
        assertArrayEquals(Files.readAllBytes(cover().toPath()), tag.getFirstArtwork().getBinaryData());
        assertTrue(ShadowToast.showedToast(service().getString(R.string.message_new_track_recorded) + ": " + title));
    }

    @Test
    public void storageRowSavesTheRecordsStorageOfTheNextRecording() throws Exception {
        // The host's device has a second storage (SECONDARY_STORAGE, read by StorageUtils) besides the mounted primary one.
        String secondary = System.getenv("SECONDARY_STORAGE");
        assertNotNull("the host sets SECONDARY_STORAGE to a second storage folder", secondary);
        // SECONDARY_STORAGE may list several folders separated by colons; the first one is used.
        // It is created so that it exists as a folder.
        File card = new File(secondary.split(":")[0]);
        card.mkdirs();
        // The primary storage must be mounted to be offered; it is listed first, and the card is
        // at index 1.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();

        MainActivity main = AppDriver.startApp();
        chooseSection(main, 5);
        ChoseView storage = main.findViewById(R.id.records);
        assertTrue(storage.isShown());
        assertEquals(primary, storage.getChoseText().toString());
        storage.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, picker.getListView().getAdapter().getCount());
        assertEquals(card.getPath(), picker.getListView().getAdapter().getItem(1));
        shadowOf(picker).clickOnItem(1);
        // Lets the click handler's work on the main looper finish before the row's text and the
        // setting are read.
        AppDriver.idle();
        assertEquals(card.getPath(), storage.getChoseText().toString());
        assertEquals(card.getPath(), settings().getRecordsStorage());

        chooseSection(main, 1);
        play(main);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File station = new File(card, main.getString(R.string.recording_folder) + "/" + STATION);
        // The card folder is a host path that no test cleans up, so records from earlier runs may
        // already be there; only the increase by one is checked.
        int before = files(station).size();
        TextView clock = main.findViewById(R.id.recordTime);
        main.findViewById(R.id.record).performClick();
        assertTrue(AppDriver.waitFor(() -> clock.length() > 0, 3000));
        // Records for 0.8 s so that the stop produces a file.
        Thread.sleep(800);
        main.findViewById(R.id.record).performClick();
        assertTrue(AppDriver.waitFor(() -> files(station).size() == before + 1, 3000));
        // The primary storage never got a records folder, so the recording went only to the chosen
        // card.
        assertFalse(new File(primary, main.getString(R.string.recording_folder)).exists());
    }

    @Test
    public void recordingIsRefusedWhileStoppedAndFailuresShowTheirToasts() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppDriver.startApp();
        View rec = main.findViewById(R.id.record);
        File dir = new File(settings().getRecordingDir());

        // Not playing: the request is dropped.
        rec.performClick();
        AppDriver.idle();
        // While nothing is playing, even the records folder is not created.
        assertFalse(dir.exists());

        main.findViewById(R.id.play).performClick();
        // An enabled buffer view is the same sign of playing that play() waits for.
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.buffer).isEnabled(), 8000));

        // A write failure: a file stands where the records folder should be.
        assertTrue(dir.createNewFile());
        rec.performClick();
        String error = service().getString(R.string.error_recording) + ": ";
        // startsWith is used because the failure's own text follows the prefix.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(error), 3000));
        assertFalse(rec.isSelected());
        // Removing the blocking file lets the next step fail only because of the format.
        assertTrue(dir.delete());

        // A stream format without a recorder, as the decoder reports it: recording is unsupported.
        RadioRecorderHandler handler = ReflectionHelpers.getField(service(), "radioRecorderHandler");
        // Calling getBufferListener with "OGG", as MultiPlayer.play does with the format it
        // detects, leaves the recorder on a format it has no recorder for; the next tap must then
        // be refused.
        handler.getRadioRecorder().getBufferListener("OGG");
        rec.performClick();
        String unsupported = service().getString(R.string.error_message_record_unsupported) + ": OGG";
        assertTrue(AppDriver.waitFor(() -> unsupported.equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertFalse(rec.isSelected());
        // No status broadcast ever reported recording as started.
        assertTrue(broadcasts(RadioRecorderHandler.EVENT_RECORDER_STATUS).stream()
                .noneMatch(i -> i.getBooleanExtra(RadioRecorderHandler.FIELD_RECORDER_STATUS, false)));
        assertEquals(0, files(new File(dir, STATION)).size());
    }

    @Test
    public void largeDecoderChunksAreRecordedAndUntitledRecordsKeepTheirFileName() throws Exception {
        // A decoder handing 32 KB chunks of 744-byte ADTS frames (AAC LC, 44.1 kHz, stereo).
        byte[] stream = new byte[100 * 744];
        for (int at = 0; at < stream.length; at += 744) {
            System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 744 >> 3, 0x1F, (byte) 0xFC}, 0, stream, at, 7);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Exception> errors = new ArrayList<>();
        AACBufferRecorder recorder = new AACBufferRecorder();
        recorder.setRecordListener(new BufferRecorder.RecordListener() {
            public OutputStream onRecordStarted() { return out; }
            public void onRecordPaused(OutputStream o) { }
            public void onRecordResumed(OutputStream o) { }
            public void onRecordStopped(OutputStream o) { }
            public void onRecordException(Exception e) { errors.add(e); }
        });
        // Tells the recorder the largest chunk it will get before recording starts, as MultiPlayer
        // does before its first onBuffer.
        recorder.onBufferReadingStart(32768);
        recorder.startRecording();
        // Cuts the stream at 0, 32768 and 65536, giving chunks of 32768, 32768 and 8864 bytes.
        // 32768 / 744 ≈ 44.04, so frames straddle the chunk boundaries.
        for (int at = 0; at < stream.length; at += 32768) {
            byte[] chunk = Arrays.copyOfRange(stream, at, Math.min(at + 32768, stream.length));
            // The Buffer constructor is package-private, so it is called by reflection.
            recorder.onBuffer(ReflectionHelpers.callConstructor(BufferReader.Buffer.class,
                    ReflectionHelpers.ClassParameter.from(byte[].class, chunk), ReflectionHelpers.ClassParameter.from(int.class, chunk.length)));
        }
        assertEquals(new ArrayList<>(), errors);
        // More than 65536 bytes written means some of the third chunk was recorded too.
        assertTrue(String.valueOf(out.size()), out.size() > 2 * 32768);
        // The output must equal the first out.size() bytes of the stream: frames pass through
        // unchanged and in order, and none are lost at a chunk boundary.
        assertArrayEquals(Arrays.copyOf(stream, out.size()), out.toByteArray());

        // A record whose file has no title tag is listed under its file name.
        File untitled = File.createTempFile("untitled", ".m4a");
        // Every descriptor now maps to "untitled", which has only a duration registered and no
        // title. buildRecordItem must therefore fall back to the file name. The @Before reset
        // undoes this for the next test.
        DataSource.setFileDescriptorTransform((fd, offset) -> "untitled");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("untitled"), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        assertEquals(untitled.getName(), RecordsUtils.buildRecordItem(untitled).track);
    }

    // --- the user's and the device's parts

    private static MainActivity startPlaying() throws Exception {
        MainActivity main = AppDriver.startApp();
        play(main);
        return main;
    }

    /** Taps play and waits until it plays, the logo is saved as the cover file and the stream's title is shown. */
    private static void play(MainActivity main) throws Exception {
        main.findViewById(R.id.play).performClick();
        // Waits up to 8 s for all three signs together: playing, the cover saved, and a title
        // broadcast.
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.buffer).isEnabled() && cover().exists()
                && !lastTitle().isEmpty(), 8000));
    }

    /** The system's permission dialog: the request the app made, answered "allow". */
    private static void grantStoragePermission(MainActivity main) throws Exception {
        AppDriver.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The app must have asked for exactly this one permission.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Delivers the granted result to the activity the way the system would after the user
        // allows it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.idle();
    }

    /** Opens the drawer with the toolbar button and taps the section's row; the section shows when the drawer has closed. */
    private static void chooseSection(Activity activity, int identifier) throws Exception {
        // Clicks the first ImageButton of the first shown toolbar that has a navigation icon,
        // which opens the drawer.
        for (Toolbar toolbar : views(activity.getWindow().getDecorView(), Toolbar.class, new ArrayList<>())) {
            if (toolbar.getNavigationIcon() != null) {
                views(toolbar, ImageButton.class, new ArrayList<>()).get(0).performClick();
                break;
            }
        }
        // 600 ms of frames let the drawer finish opening before its rows are searched.
        frames(activity, 600);
        // Each toolbar a section sets gets its own drawer; the newest slider is the last one.
        View slider = null;
        for (View view : views(activity.getWindow().getDecorView(), View.class, new ArrayList<>())) {
            // Keeps the last match in depth-first order, which is the slider added most recently.
            slider = view.getId() == R.id.material_drawer_slider_layout ? view : slider;
        }
        // If no slider was found, views(null, …) returns an empty list and nothing is clicked.
        for (View row : views(slider, View.class, new ArrayList<>())) {
            if (row.getId() == identifier && row.isClickable()) {
                row.performClick();
                break;
            }
        }
        // 800 ms of frames let the drawer close and the chosen section show; idle then runs what
        // is left on the looper.
        frames(activity, 800);
        AppDriver.idle();
    }

    /** The display: advances the clock frame by frame and draws the window (runs the drawer's slide). */
    private static void frames(Activity activity, int ms) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Steps of 50 ms, for example 12 steps for 600 ms, each followed by a draw into a 10×10
        // bitmap.
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        // Collects in depth-first pre-order. Only shown views are kept, but hidden groups are
        // still walked.
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Static and never reset, so source names stay unique across all tests: "opened:1", "opened:2"
     * and so on.
     */
    private static int opened;

    /**
     * Names a file the app opens by descriptor and registers what a device reads from it (tags,
     * duration); a file it cannot read makes setDataSource fail, as on a device.
     */
    private static String readTags(FileDescriptor fd, long offset) {
        String source = "opened:" + (++opened);
        try {
            // Reads the whole file by absolute position 0, which leaves the channel's position
            // unchanged for the app.
            FileChannel in = new FileInputStream(fd).getChannel();
            ByteBuffer bytes = ByteBuffer.allocate((int) in.size());
            in.read(bytes, 0);
            // Bytes 4 to 7 equal to "ftyp" mark an MP4 file; anything else is treated as MP3. The
            // copy gets a matching extension because AudioFileIO chooses its reader by extension.
            boolean mp4 = new String(bytes.array(), 4, 4, StandardCharsets.US_ASCII).equals("ftyp");
            File copy = File.createTempFile("opened", mp4 ? ".m4a" : ".mp3");
            Files.write(copy.toPath(), bytes.array());
            AudioFile audio = AudioFileIO.read(copy);
            Tag tag = audio.getTag();
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM};
            FieldKey[] fields = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM};
            for (int i = 0; tag != null && i < keys.length; i++) {
                // Empty fields are skipped, so those keys stay unregistered for this source.
                if (!tag.getFirst(fields[i]).isEmpty()) {
                    ShadowMediaMetadataRetriever.addMetadata(source, keys[i], tag.getFirst(fields[i]));
                }
            }
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000)));
            copy.delete();
        } catch (Exception e) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(source), new IllegalArgumentException(e));
        }
        return source;
    }

    // --- what the test reads

    private static AppSettings settings() {
        return MultiRadioApp.getInstance().getSettings();
    }

    private static MultiRadioService service() {
        return AppDriver.service(MultiRadioService.class);
    }

    private static File cover() {
        // The cover file is named "cover" in the app's cache folder; play() waits for it to exist.
        return new File(settings().getCacheDir(), "cover");
    }

    private static boolean checked(View view) {
        // The record button shows "checked" through its drawable state, so that state is read
        // rather than isChecked.
        for (int state : view.getDrawableState()) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }

    /** The finished recordings in a folder (.m4a and .mp3), by name. */
    private static List<File> files(File dir) {
        List<File> files = new ArrayList<>();
        File[] all = dir.listFiles();
        // listFiles() returns null for a missing folder, which counts here as no files.
        for (File file : all == null ? new File[0] : all) {
            if (file.getName().endsWith(".m4a") || file.getName().endsWith(".mp3")) {
                files.add(file);
            }
        }
        // Sorted by name so that the order is the same on every run.
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    private static Set<String> paths(List<File> files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) {
            // Absolute paths are used to match the paths in the broadcast MediaData.
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static List<Intent> broadcasts(String event) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Broadcasts collect from the start of the app in the order they were sent; matching
            // on the end of the action ignores the package prefix.
            if (intent.getAction() != null && intent.getAction().endsWith(event)) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The latest stream title the player reported. */
    private static String lastTitle() {
        String title = "";
        for (Intent info : broadcasts(".EVENT_RADIO_INFO")) {
            // Only broadcasts flagged as new data count, and the last one wins. The result is ""
            // before any title, which play() treats as not ready yet.
            if (info.getBooleanExtra("com.zenbenex.radiostreaming.FIELD_RADIO_NEW_DATA", false)) {
                title = info.getStringExtra("com.zenbenex.radiostreaming.FIELD_RADIO_TRACK_TITLE");
            }
        }
        return title;
    }
}
