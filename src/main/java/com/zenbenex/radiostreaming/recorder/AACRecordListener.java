/*
 * Turns an AAC recording into an .m4a file. On start it opens a raw ADTS file in the recordings
 * folder. On stop it closes that file, wraps it as a track, builds an MP4 container with the
 * handler's metadata and writes it under the handler's file name. Folder, name and metadata are
 * read from the handler at each start, and results and errors go back to the same handler. Pause
 * and resume do nothing here, because the buffer recorder simply stops writing while paused.
 */
package com.zenbenex.radiostreaming.recorder;

import android.util.Log;

import com.zenbenex.radiostreaming.handlers.RecordInfo;
import com.zenbenex.radiostreaming.mp4.MP4Builder;
import com.zenbenex.radiostreaming.mp4.MyAACTrackImpl;
import com.zenbenex.radiostreaming.service.RadioRecorder;
import com.zenbenex.radiostreaming.utils.FileUtils;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class AACRecordListener implements BufferRecorder.RecordListener {

    private static final String FILE_EXTENTION_AAC = ".aac";
    private static final String FILE_EXTENTION_M4A = ".m4a";

    private String recordingDir;
    private String currentRecordFileName;
    private RecordInfo fileMetaData = new RecordInfo();
    /**
     * Path of the raw file; every recording in a folder reuses and overwrites the same name.
     */
    private String rawFileName;
    private RadioRecorder.RecordFileHandler recordFileHandler;

    public AACRecordListener(RadioRecorder.RecordFileHandler recordFileHandler) {
        this.recordFileHandler = recordFileHandler;
    }

    @Override
    public OutputStream onRecordStarted() throws BaseRecorder.RecorderException {
        // Values are re-read at each start, so handler changes apply to the next recording.
        // Without a handler the folder stays null, and start fails on the next line.
        updateData();
        if (recordingDir == null) throw new BaseRecorder.RecorderException("recording dir is undefined");
        try {
            rawFileName = recordingDir + "/" + "temp_raw" + FILE_EXTENTION_AAC;
            FileUtils.checkDir(rawFileName);
            File file = new File(rawFileName);
            Log.i(getClass().getName(), "recording started to: "+file.getAbsolutePath());
            // Opening with append false truncates any raw data left by an earlier recording.
            return new FileOutputStream(file, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message is kept, and since no stream is returned the buffer recorder never
            // becomes active.
            throw new BaseRecorder.RecorderException(e.getMessage());
        }
    }

    @Override
    public void onRecordPaused(OutputStream outputStream) {

    }

    @Override
    public void onRecordResumed(OutputStream outputStream) {

    }

    @Override
    public void onRecordStopped(OutputStream outputStream) {
        Log.i(getClass().getName(), "record stopped");
        if (outputStream != null) {
            try {
                // Falls back to output.m4a when the handler gives no name; an existing file of
                // that name is overwritten.
                String fileName = recordingDir + "/" + (currentRecordFileName != null ? currentRecordFileName : "output") + FILE_EXTENTION_M4A;
                // The raw file must be fully flushed and closed before it is read back as a track.
                outputStream.flush();
                outputStream.close();
                Log.i(getClass().getName(), "record stream has been closed");

                Movie movie = new Movie();
                FileDataSourceImpl fileDataSource = new FileDataSourceImpl(rawFileName);
                Track track = new MyAACTrackImpl(fileDataSource);
                // An empty recording produces no file, and the exception reaches the handler as an
                // error.
                if (track.getDuration() == 0) throw new RadioRecorder.ZeroTrackExcception("Track duration = 0");
                movie.addTrack(track);

                FileUtils.checkDir(fileName);

                RecordInfo info;
                if (fileMetaData != null) {
                    info = fileMetaData;
                } else {
                    info = new RecordInfo();
                }

                Container container = new MP4Builder(info).build(movie);
                FileOutputStream fos = new FileOutputStream(fileName);
                try {
                    container.writeContainer(fos.getChannel());
                } finally {
                    fos.close();
                    fileDataSource.close();
                    Log.i(getClass().getName(), "file recorded: " + fileName);
                }
                onFileCreated(fileName, info);
            } catch (Exception e) {
                e.printStackTrace();
                onRecorderError(e);
            }
        }
    }

    @Override
    public void onRecordException(Exception e) {
        e.printStackTrace();
        onRecorderError(e);
    }

    private void updateData() {
        if (recordFileHandler != null) {
            recordingDir = recordFileHandler.getRecordingsFolder();
            currentRecordFileName = recordFileHandler.getFileName();
            fileMetaData = recordFileHandler.getFileMetadata();
        }
    }

    public void onFileCreated(String path, RecordInfo result) {
        if (recordFileHandler != null) {
            recordFileHandler.onFileCreated(path, result);
        }
    }

    public void onRecorderError(Exception e) {
        if (recordFileHandler != null) {
            recordFileHandler.onRecordError(e);
        }
    }

}
