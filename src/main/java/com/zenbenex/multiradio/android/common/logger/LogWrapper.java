package com.zenbenex.multiradio.android.common.logger;

/**
 * Helper class which wraps android.util.Log It creates a linked list of LogNodes, with each LogNode printing the input String to a different output, then
 * passing the String to the next LogNode down the chain.
 */
public class LogWrapper implements LogNode {

    // To keep the API and behavior consistent with that of android.util.Log, we'll allow recipients
    // to be notified of exceptions along with the message/tag.
    private LogNode next;

    /**
     * Returns the next LogNode in the linked list.
     */
    public LogNode getNext() {
        return next;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // The Android log and the next node get useMsg, where a null message becomes "".
        String useMsg = msg;
        if(useMsg == null)
            useMsg = "";
        // If an exeption was provided, we'll append the exception's stacktrace at the end of
        // the message.
        if (tr != null)
            useMsg += "\n" + android.util.Log.getStackTraceString(tr);

        // There actually are log methods that don't take a msg param. For now,
        // if that's the case just convert null to the empty string and move on.
        android.util.Log.println(priority, tag, useMsg);
        if (next != null)
            next.println(priority, tag, useMsg, tr);
    }

    /**
     * Sets the next LogNode in the linked list.
     */
    public void setNext(LogNode node) {
        // Each println forwards to the next node once, so linking the chain into a loop would
        // recurse without end.
        this.next = node;
    }

}
