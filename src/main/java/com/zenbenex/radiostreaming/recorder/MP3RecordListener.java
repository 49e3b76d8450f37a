/*
 * Turns a raw MP3 byte stream into a named, tagged recording file. onRecordStarted pulls the
 * folder, file name and metadata from the RecordFileHandler and gives the recorder a stream to a
 * temporary temp_raw.mp3 in that folder. onRecordStopped closes that stream, copies the temporary
 * file to its final name, writes an ID3v2.3 tag and reports the result back to the same handler.
 * The folder, name and metadata fields are set at start and read again at stop, so a start call
 * must come first.
 */
package com.zenbenex.radiostreaming.recorder;

import android.util.Log;

import com.zenbenex.radiostreaming.handlers.RecordInfo;
import com.zenbenex.radiostreaming.service.RadioRecorder;
import com.zenbenex.radiostreaming.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v23Tag;

public class MP3RecordListener implements BufferRecorder.RecordListener {
	private static final String FILE_EXTENTION_MP3 = ".mp3";
	private String recordingDir;
	private String rawFileName;
	private String currentRecordFileName;
	private RadioRecorder.RecordFileHandler recordFileHandler;
	private RecordInfo fileMetaData = new RecordInfo();

	public MP3RecordListener(RadioRecorder.RecordFileHandler recordFileHandler) {
		this.recordFileHandler = recordFileHandler;

	}

	@Override
	public OutputStream onRecordStarted() throws BaseRecorder.RecorderException {
		// get updated data from the record file handler
		updateData();

		// Stays null when no handler was given, because updateData only assigns the fields when
		// the handler is non-null.
		if (recordingDir == null) {
			throw new BaseRecorder.RecorderException("recording dir is undefined");
		}

		try {
			// Every recording writes to this one temporary name, and opening it with append false
			// truncates whatever the previous run left there.
			rawFileName = recordingDir + "/" + "temp_raw" + FILE_EXTENTION_MP3;
			FileUtils.checkDir(rawFileName);

			File rawFile = new File(rawFileName);
		
			Log.i(getClass().getName(), "recording started to: " + rawFile.getAbsolutePath());

			return new FileOutputStream(rawFile, false);// create new file always
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening is rethrown as a RecorderException that carries only the
			// original message.
			throw new BaseRecorder.RecorderException(e.getMessage());
		}

	}

	@Override
	public void onRecordStopped(OutputStream recordStream) {
		Log.i(getClass().getName(), "record stopped");
		// A null stream means nothing was opened, so no file is produced and the handler is not
		// called.
		if (recordStream != null) {
			File rawFile = null;
			try {
				// Example: folder /sdcard/rec with no file name gives /sdcard/rec/output.mp3, and
				// with the name show1 it gives /sdcard/rec/show1.mp3.
				String fullFileName = recordingDir + "/" + (currentRecordFileName != null ? currentRecordFileName : "output") + FILE_EXTENTION_MP3;

				// The stream is flushed and closed before the copy so the raw file holds every
				// byte written to it.
				recordStream.flush();
				recordStream.close();
				Log.i(getClass().getName(), "record stream has been closed");
				rawFile = new File(rawFileName);
				File file = new File(fullFileName);

				file.getParentFile().mkdirs();

				if (!file.exists()) {
					file.createNewFile();
				}

				FileUtils.copyFile(rawFile, file);

				RecordInfo metaData = fileMetaData != null ? fileMetaData : new RecordInfo();

				if (file.exists()) {

					try {
						AudioFile audioFile = AudioFileIO.read(file);
						ID3v23Tag tag = new ID3v23Tag();

						// Title comes from the track; artist falls back to the source when there
						// is no author, and the source is also used as the album.
						if (metaData.track != null)
							tag.setField(FieldKey.TITLE, metaData.track);
						if (metaData.author != null) {
							tag.setField(FieldKey.ARTIST, metaData.author);
						} else if (metaData.source != null) {
							tag.setField(FieldKey.ARTIST, metaData.source);
						}

						if (metaData.source != null)
							tag.setField(FieldKey.ALBUM, metaData.source);

						
							// Artwork errors are caught here, so a bad cover only drops the
							// picture while the rest of the tag is still written and committed.
							try {
								if (metaData.coverPath != null) {

									byte[] artBytes = FileUtils.readFileBytes(fileMetaData.coverPath);
									if (artBytes != null) {
										tag.setField(tag.createArtworkField(artBytes, "image/jpg"));
										Log.i("cover metadata jpg", ""+artBytes+" "+artBytes.length);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(getClass().getName(), "" + e.getMessage());
							}
							
						
						audioFile.setTag(tag);
						audioFile.commit();
						
						// notify the handler that the file has been created, with current data and file name
						onFileCreated(fullFileName, metaData);

					} catch (Exception ex) {
						// If reading or tagging fails, the copied file is removed and the failure
						// is raised as a zero-length track, which the outer catch passes to the
						// handler's onRecordError.
						ex.printStackTrace();
						Log.e(getClass().getName(), "" + ex.getMessage());
						try {
							file.delete();
						} catch (Throwable t) {
							ex.printStackTrace();
						}
						throw new RadioRecorder.ZeroTrackExcception("Track duration = 0");
					}

				} else {
					throw new BaseRecorder.EndRecordException("file has not recorded");
				}
			} catch (Exception e) {
				e.printStackTrace();
				onRecorderError(e);
			} finally {
				// the temporary raw file is always removed
				if (rawFile != null && rawFile.exists()) {
					try {
						boolean deleted = rawFile.delete();
						Log.i("rawFile", "delete " + deleted);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onRecordPaused(OutputStream out) {
		

	}

	@Override
	public void onRecordResumed(OutputStream out) {
		

	}

	@Override
	public void onRecordException(Exception e) {
		e.printStackTrace();
		onRecorderError(e);
	}

	/**
	 * Refreshes the per-recording fields on every start, so each recording uses the handler's
	 * folder, name and metadata as they are at that moment.
	 */
	private void updateData() {
		if (recordFileHandler != null) {
			recordingDir = recordFileHandler.getRecordingsFolder();
			currentRecordFileName = recordFileHandler.getFileName();
			fileMetaData = recordFileHandler.getFileMetadata();
		}
	}

	public void onFileCreated(String fullFileName, RecordInfo fileMetaData) {
		if (recordFileHandler != null) {
			recordFileHandler.onFileCreated(fullFileName, fileMetaData);
		}
	}
	

	public void onRecorderError(Exception e) {
		if (recordFileHandler != null) {
			recordFileHandler.onRecordError(e);
		}
	}

}
