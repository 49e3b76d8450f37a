/*
 * Records an HTTP stream into a file on a background thread until the stream ends or stopRecording
 * is called. startRecording clears the shared AtomicBoolean, then starts a thread that connects,
 * copies the body to the file in 1024-byte chunks and checks the flag after each read;
 * stopRecording sets the flag, so the loop breaks at the next chunk. The listener hears about the
 * start once the connection and file are open, and about the stop with the byte count or an error
 * flag.
 */
package com.zenbenex.radiostreaming.service;

import android.util.Log;

import com.zenbenex.radiostreaming.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamRecorder {

    static boolean inDebug = true;
    static String tag = "StreamRecorder";
    /**
     * Starts true, so isStopRecording reports stopped before any recording runs; AtomicBoolean
     * makes a write from the caller's thread visible to the worker thread.
     */
    private AtomicBoolean stopRecord = new AtomicBoolean(true);

    public static void log(String s)
    {
        if (inDebug && s != null)
            Log.i(tag, s);
    }

    public StreamRecorder () {
        super();
    }

    public void startRecording(final String url, final String filename, final RecordingListener listener){
        // Cleared before the thread starts, so a stopRecording call made right after
        // startRecording is not overwritten by the new thread.
        stopRecord.set(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("startRecording");
                    URL streamUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) streamUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // Creates the missing parent folders; the stream opened below with append
                    // false truncates any earlier file of the same name.
                    FileUtils.checkDir(filename);
                    File file = new File(filename);

                    FileOutputStream fos = new FileOutputStream(file, false);

                    int total = 0, count;
                    byte data[] = new byte[1024];

                    // Both callbacks run on this worker thread, not on the thread that called
                    // startRecording.
                    listener.onRecordingStart(url, filename);
                    while ((count = is.read(data)) > 0) {
                        // The flag is tested after a read returns, so the chunk just read when
                        // stopping is dropped, and a stalled stream delays the stop until data or
                        // end of stream arrives.
                        if (isStopRecording()) break;
                        fos.write(data, 0, count);
                        total += count;
                        Log.e("inputStream", "" + count + " " + total);
                    }
                    fos.close();
                    is.close();
                    conn.disconnect();
                    // An empty recording leaves no file behind, yet it is still reported with size
                    // 0 and isError false.
                    if (total == 0)
                        file.delete();
                    else
                        log("recorded " + total);

                    listener.onRecordingStop(url, filename, total, false);
                } catch (Exception e){
                    e.printStackTrace();
                    // Any failure reports size 0 with isError true, even when bytes were already
                    // written; the partial file is not deleted here.
                    listener.onRecordingStop(url, filename, 0, true);
                }
            }
        }).start();
    }

    public boolean isStopRecording () {
        return stopRecord.get();
    }

    public void stopRecording () {
        stopRecord.set(true);
    }

    public interface RecordingListener
    {
        void onRecordingStart(String url, String fileName);
        void onRecordingStop(String url, String fileName, int size, boolean isError);
    }
}
