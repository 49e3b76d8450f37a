package com.zenbenex.multiradio.android.common.logger;

/**
 * This interface should be implemented by classes that wish to receive log data.
 */
public interface LogNode {

    /**
     * Prints data out.
     * @param priority Log level of the data being logged.  Verbose, Error, etc.
     * @param tag Tag for for the log data.  Can be used to organize log statements.
     * @param msg The actual message to be logged.
     * @param tr If an exception was thrown, this can be sent along for the logging
     * facilities to extract and print useful information.
     */
    void println(int priority, String tag, String msg, Throwable tr);

}
