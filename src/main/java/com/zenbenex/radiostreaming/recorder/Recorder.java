/*
 * Contract for a recorder that starts, stops, pauses and resumes recording.
 */
package com.zenbenex.radiostreaming.recorder;

public interface Recorder {
	public void startRecording() throws BaseRecorder.RecorderException;

	public void stopRecording();

	public void pauseRecording();
	
	public void resumeRecording();

}
