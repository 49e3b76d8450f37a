/*
 * Static info and error entry points that pass each message, with no throwable, to one shared
 * LogNode.
 */
package com.zenbenex.multiradio.android.common.logger;

/**
 * Static front end of the LogNode chain. Messages go to a LogWrapper, which writes them to the
 * Android log.
 */
public class Log {

    /**
     * One node serves every call in the process.
     */
    private static LogNode logNode = new LogWrapper();

    public static void i(String tag, String msg) {
        logNode.println(android.util.Log.INFO, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        logNode.println(android.util.Log.ERROR, tag, msg, null);
    }
}
