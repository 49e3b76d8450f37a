package com.zenbenex.multiradio.android.common.logger;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Simply container for {@link LogView} which represents a ScrollView containing a single LogView. This is
 * a simple utility fragment that pairs well with {@link MessageOnlyLogFilter} to simply show chat
 * style messages in the log.
 */
public class LogFragment extends Fragment {
    ScrollView scrollView;
    private LogView logView;

    public LogView getLogView() {
        return logView;
    }

    /**
     * Must run before onCreateView uses logView; getLogView returns null until then.
     */
    public View inflateViews() {
        scrollView = new ScrollView(getActivity());
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);

        logView = new LogView(getActivity());
        // Copies the full width from the scroll view, but the height wraps the text so the scroll
        // view has content to scroll.
        ViewGroup.LayoutParams logParams = new ViewGroup.LayoutParams(scrollParams);
        logParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        logView.setLayoutParams(logParams);
        logView.setClickable(true);
        logView.setFocusable(true);
        logView.setTypeface(Typeface.MONOSPACE);

        // Want to set padding as 16 dips, setPadding takes pixels.  Hooray math!
        int paddingDips = 16;
        double scale = getResources().getDisplayMetrics().density;
        // The 0.5 rounds to nearest: density 2.0 gives 32.5, so 32 px; density 1.5 gives 24.5, so
        // 24 px.
        int paddingPixels = (int) ((paddingDips * scale) + .5);
        logView.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
        logView.setCompoundDrawablePadding(paddingPixels);

        // New lines are added at the end, so the text is pinned to the bottom while it is shorter
        // than the view.
        logView.setGravity(Gravity.BOTTOM);
        logView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Holo_Medium);

        scrollView.addView(logView);
        return scrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflateViews();

        // Added after inflateViews, which creates logView.
        logView.addTextChangedListener(new LogTextWatcher(this));

        return result;
    }
}
