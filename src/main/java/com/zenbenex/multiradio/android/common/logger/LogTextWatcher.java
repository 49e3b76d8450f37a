/*
 * Watches a text and, after each change, scrolls the fragment's scroll view to its bottom.
 */
package com.zenbenex.multiradio.android.common.logger;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ScrollView;

/**
 * Keeps the log scrolled to its last line as text is appended.
 */
class LogTextWatcher implements TextWatcher {

    final LogFragment fragment;

    LogTextWatcher(LogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads scrollView on every change, so the fragment must have assigned it before any text
        // arrives.
        fragment.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
