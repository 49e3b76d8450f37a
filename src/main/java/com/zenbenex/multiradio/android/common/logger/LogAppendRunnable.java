/*
 * Appends built log text as a new LogView line; LogView.println posts it through runOnUiThread so
 * the text changes on the UI thread.
 */
package com.zenbenex.multiradio.android.common.logger;

class LogAppendRunnable implements Runnable {

    final LogView view;
    final StringBuilder builder;

    LogAppendRunnable(LogView view, StringBuilder builder) {
        this.view = view;
        this.builder = builder;
    }

    @Override
    public void run() {
        view.appendToLog(builder.toString());
    }
}
