package com.zenbenex.multiradio.android.common.logger;

/** A filter that is meant to wrap a single LogNode. */
public class MessageOnlyLogFilter implements LogNode {
    LogNode next;

    public MessageOnlyLogFilter() {
    }

    /** Takes the "next" LogNode as a parameter, to simplify linking the sequence of nodes. */
    public MessageOnlyLogFilter(LogNode next) {
        this.next = next;
    }

    public LogNode getNext() {
        return next;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (next != null)
            getNext().println(-1, null, msg, null);
    }

    public void setNext(LogNode next) {
        this.next = next;
    }

}
