/*
 * Inflates a settings row that holds a seek bar and a value label, and exposes both views so
 * callers can wire up the bar and show its value as text.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.multiradio.R;

public class SettingsBufferView extends FrameLayout {

    private SeekBar seekBar;
    private TextView valueView;

    public SettingsBufferView(Context context) {
        super(context);
        LayoutInflater lf = LayoutInflater.from(context);
        View container = lf.inflate(R.layout.lay_settings_buffer, this);
        seekBar = (SeekBar) container.findViewById(R.id.seekBar);
        valueView = (TextView) container.findViewById(R.id.value);
        // Clears any text from the layout, so the label stays empty until setValueText or the
        // exposed label sets it.
        valueView.setText(null);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getValueView() {
        return valueView;
    }

    public void setValueText(CharSequence text) {
        valueView.setText(text);
    }
}
