package com.zenbenex.multiradio.android.common.logger;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Simple {@link LogNode} designed to wrap the one and only {@link TextView} widget. This widget is
 * good for debugging, but is not designed for use in production. To use LogView, simply add it to
 * your view structure:
 *
 * <pre class="prettyprint">{@code
 * <com.zenbenex.multiradio.android.common.logger.LogView
 *         android:id="@+id/log_view"
 *         android:layout_width="match_parent"
 *         android:layout_height="0dip"
 *         android:layout_weight="1"
 *         android:background="@android:color/white"
 *         android:textColor="@android:color/black" />
 * }</pre>
 *
 */
public class LogView extends TextView implements LogNode {

    LogNode next;

    public LogView(Context context) {
        super(context);
    }

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Appends a string followed by a divider, unless the string is empty
     * @param builder - main log builder
     * @param str - string to append in main log
     * @param divLine - divider appended after a non-empty string
     * @return the same builder
     */
    private StringBuilder appendSeparated(StringBuilder builder, String str, String divLine) {
        // A null string adds nothing. An empty one adds no divider either, so "" leaves the
        // builder unchanged.
        if (str != null) {
            String divStr = str.length() == 0 ? "" : divLine;
            builder.append(str);
            builder.append(divStr);
        }
        return builder;
    }

    /** Outputs the string as a new line of log data in the LogView. */
    public void appendToLog(String s) {
        // The newline comes first, so even the first entry starts on a new line.
        append("\n" + s);
    }

    /** Formats the log data, appends it to the view on the UI thread and passes it to the next node. */
    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // Stays null for a priority with no case below, such as the -1 sent by
        // MessageOnlyLogFilter, and then no priority column is printed.
        String priorityStr = null;

        // For the purposes of this View, we want to print the priority as readable text.
        switch (priority) {
            case android.util.Log.VERBOSE:
                priorityStr = "VERBOSE";
                break;
            case android.util.Log.DEBUG:
                priorityStr = "DEBUG";
                break;
            case android.util.Log.INFO:
                priorityStr = "INFO";
                break;
            case android.util.Log.WARN:
                priorityStr = "WARN";
                break;
            case android.util.Log.ERROR:
                priorityStr = "ERROR";
                break;
            case android.util.Log.ASSERT:
                priorityStr = "ASSERT";
                break;
        }

        String toPrint = null;
        if(tr != null) {
            toPrint = android.util.Log.getStackTraceString(tr);
        }

        StringBuilder outputBuilder = new StringBuilder();

        // Result for ERROR, tag "Net", message "down" and no throwable: "ERROR\tNet\tdown\t".
        appendSeparated(outputBuilder, priorityStr, "\t");
        appendSeparated(outputBuilder, tag, "\t");
        appendSeparated(outputBuilder, msg, "\t");
        appendSeparated(outputBuilder, toPrint, "\t");

        // In case this was originally called from an AsyncTask or some other off-UI thread,
        // make sure the update occurs within the UI thread.
        Activity context = (Activity)getContext();
        // Only run() is used; runOnUiThread runs it on the UI thread, and the Thread is never
        // started.
        Thread actualToUiThread = new Thread(new LogAppendRunnable(this, outputBuilder));
        context.runOnUiThread(actualToUiThread);

        // The next node gets the original arguments, not the formatted text.
        if (next != null)
            next.println(priority, tag, msg, tr);
    }

    /* Read-only accessors. */
    public LogNode getNext() {
        return next;
    }

    /* Mutators. */
    public void setNext(LogNode node) {
        // Each node forwards once to its next, so linking the chain into a loop would recurse
        // without end.
        this.next = node;
    }

}
