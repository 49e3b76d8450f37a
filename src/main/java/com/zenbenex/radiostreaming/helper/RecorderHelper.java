/*
 * Connects a caller to a recording service through intents. requestRecorderStatus, startRecord and
 * stopRecord each start the given service class with an action made by putting the package name in
 * front of a suffix constant. The inner EventReceiver turns the service's status, new-file and
 * error broadcasts into RecorderEventListener callbacks. The constructor registers that receiver,
 * and it stays registered until unregister is called, so each instance needs exactly one
 * unregister call when its owner goes away.
 */
package com.zenbenex.radiostreaming.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.service.MultiService;

public class RecorderHelper
{
	// Action suffixes, prefixed with the application package name
	private static final String EVENT_RECORDER_STATUS=".EVENT_RECORDER_STATUS";
	private static final String EVENT_RECORDER_NEW_FILE_INFO=".EVENT_RECORDER_NEW_FILE_INFO";
	private static final String EVENT_RECORDER_ERROR=".EVENT_RECORDER_ERROR";
	private static final String ACTION_REQUEST_RECORDER_STATUS=".ACTION_REQUEST_RECORDER_STATUS";
	private static final String ACTION_RECORDER_RECORD_STREAM=".ACTION_RECORDER_RECORD_STREAM";
	private static final String ACTION_RECORDER_STOP_RECORDING=".ACTION_RECORDER_STOP_RECORDING";

	// Intent extra keys
	private static final String FIELD_RECORDER_RECORDING_DIRECTORY="com.zenbenex.radiostreaming.FIELD_RECORDER_RECORDING_DIRECTORY";
	private static final String FIELD_RECORDER_COVER_PATH="com.zenbenex.radiostreaming.FIELD_RECORDER_COVER_PATH";
	private static final String FIELD_RECORDER_SPLIT_TRACKS="com.zenbenex.radiostreaming.FIELD_RECORDER_SPLIT_TRACKS";
	private static final String FIELD_RECORDER_ERROR="com.zenbenex.radiostreaming.FIELD_RECORDER_ERROR";
	private static final String FIELD_RECORDER_NEW_FILE_INFO="com.zenbenex.radiostreaming.FIELD_RECORDER_NEW_FILE_INFO";
	private static final String FIELD_RECORDER_STATUS="com.zenbenex.radiostreaming.FIELD_RECORDER_STATUS";
	private static final String FIELD_RECORDER_STARTUP_TIME="com.zenbenex.radiostreaming.FIELD_RECORDER_STARTUP_TIME";

	private Context context;
	private Class<?> serviceClass;
	private RecorderEventListener recorderEventListener;
	private EventReceiver receiver;
	private IntentFilter filter;
	
	public RecorderHelper(Context context,Class<?> serviceClass,RecorderEventListener recorderEventListener)
	{
		this.context=context;
		this.serviceClass=serviceClass;
		this.recorderEventListener=recorderEventListener;
		receiver=new EventReceiver();
		filter=new IntentFilter();
		// Incoming actions carry the package prefix; onReceive runs them through
		// MultiService.filterActionByPackage and compares the result with these bare suffixes.
		filter.addAction(context.getPackageName()+EVENT_RECORDER_STATUS);
		filter.addAction(context.getPackageName()+EVENT_RECORDER_NEW_FILE_INFO);
		filter.addAction(context.getPackageName()+EVENT_RECORDER_ERROR);
		// From API 33 on, the receiver is registered as not exported, so other apps cannot deliver
		// broadcasts to it; older versions have no such flag and use the plain overload.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver,filter);
	}
	
	public void unregister()
	{
		// Android's unregisterReceiver throws if the receiver is no longer registered, so a second
		// call on the same helper fails.
		context.unregisterReceiver(receiver);
	}
	
	public void requestRecorderStatus()
	{
		Intent intent=new Intent(context,serviceClass);
		intent.setAction(context.getPackageName()+ACTION_REQUEST_RECORDER_STATUS);
		// The reply does not come back from this call; it arrives later as a status broadcast and
		// reaches the listener through onRecordingStatus.
		context.startService(intent);
	}

	public void startRecord(String recordingDirectory,String coverPath,boolean splitTracks)
	{
		Intent intent=new Intent(context,serviceClass);
		// Extra keys are full package-qualified names, while actions are built from
		// getPackageName, so the service must read these exact key strings.
		intent.putExtra(FIELD_RECORDER_RECORDING_DIRECTORY,recordingDirectory);
		intent.putExtra(FIELD_RECORDER_COVER_PATH,coverPath);
		intent.putExtra(FIELD_RECORDER_SPLIT_TRACKS,splitTracks);
		intent.setAction(context.getPackageName()+ACTION_RECORDER_RECORD_STREAM);
		context.startService(intent);
	}

	public void stopRecord()
	{
		Intent intent=new Intent(context,serviceClass);
		intent.setAction(context.getPackageName()+ACTION_RECORDER_STOP_RECORDING);
		context.startService(intent);
	}

	public class EventReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// With a null listener, every broadcast is received and then dropped.
			if (recorderEventListener!=null)
			{
				String action=MultiService.filterActionByPackage(intent.getAction(),context);
				// Actions that match none of the three suffixes fall through without any callback.
				switch (action)
				{
					case EVENT_RECORDER_ERROR:
						Exception error=(Exception)intent.getSerializableExtra(FIELD_RECORDER_ERROR);
						recorderEventListener.onRecordingError(error);
						break;
					case EVENT_RECORDER_STATUS:
						boolean status=intent.getBooleanExtra(FIELD_RECORDER_STATUS,false);
						// If the extras are missing, the listener gets status false and startup
						// time 0.
						long startupTime=intent.getLongExtra(FIELD_RECORDER_STARTUP_TIME,0);
						recorderEventListener.onRecordingStatus(status,startupTime);
						break;
					case EVENT_RECORDER_NEW_FILE_INFO:
						MediaData fileInfo=(MediaData)intent.getSerializableExtra(FIELD_RECORDER_NEW_FILE_INFO);
						recorderEventListener.onFileRecorded(fileInfo);
						break;
				}
			}
		}
	}

	public interface RecorderEventListener
	{
		/**
		 * The service reports status together with a startup time; both come from the same status
		 * broadcast.
		 */
		public void onRecordingStatus(boolean status,long startupTime);
		public void onRecordingError(Exception error);
		public void onFileRecorded(MediaData mediaData);
	}
}
