/*
 * Radio settings screen with a reconnect switch and two buffer size rows, one for audio and one
 * for decode. Each row shows its stored value in milliseconds. Tapping a row opens a dialog whose
 * seek bar maps linearly onto 0 to 5000 ms. Pressing OK passes the result to setAudioBuffer or
 * setDecodeBuffer, which update the row text and save the value through RadioPlayerHandler. The
 * reconnect switch saves to ChannelHandler on every change.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zenbenex.multiradio.views.ChoseView;
import com.zenbenex.multiradio.views.SettingsBufferView;
import com.zenbenex.radio.service.handlers.ChannelHandler;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.multiradio.R;

public class SectionSettingsRadioFragment extends Fragment {

    /**
     * Both rows are assigned in onViewCreated, and the dialog callbacks that update their text
     * rely on that having happened.
     */
    private ChoseView audioBufferView;
    private ChoseView decodeBufferView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_settings_radio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        audioBufferView = (ChoseView) view.findViewById(R.id.audioBuffer);
        decodeBufferView = (ChoseView) view.findViewById(R.id.decodeBuffer);

        SwitchCompat reconnect = (SwitchCompat) view.findViewById(R.id.reconnect);

        boolean reconnectionEnabled = ChannelHandler.isReconnectionEnabled(getActivity());
        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger a save.
        reconnect.setChecked(reconnectionEnabled);
        reconnect.setOnCheckedChangeListener(new ReconnectCheckListener(this));

        audioBufferView.setOnClickListener(new AudioBufferClickListener(this));
        decodeBufferView.setOnClickListener(new DecodeBufferClickListener(this));

        int audioBufferSizeMs = RadioPlayerHandler.getAudioBufferSizeMs(getActivity());
        audioBufferView.setChoseText(formatMs(audioBufferSizeMs));
        int decodeBufferSizeMs = RadioPlayerHandler.getDecodeBufferSizeMs(getActivity());
        decodeBufferView.setChoseText(formatMs(decodeBufferSizeMs));
    }

    private String formatMs(int ms) {
        // For example, 2500 becomes "2500 " followed by the localized milliseconds label.
        return ms + " " + getResources().getString(R.string.label_milliseconds);
    }

    protected void onAudioBufferClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.settings_audio_buffer));

        // The max of 5000 must match the 5000 hard-coded in AudioBufferDialogListener; otherwise
        // OK would store a value different from the one shown by the seek bar.
        SettingsBufferView bufferView = createBufferView(RadioPlayerHandler.getAudioBufferSizeMs(getActivity()), 5000);
        builder.setView(bufferView);

        // Cancel has no listener, so the dialog just closes and nothing is saved.
        builder.setNegativeButton(getResources().getString(R.string.action_cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.action_ok), new AudioBufferDialogListener(this, bufferView));
        builder.show();
    }

    protected void setAudioBuffer(int ms) {
        audioBufferView.setChoseText(formatMs(ms));
        // The row text and the stored value are updated together, so the row reflects the new
        // setting without reloading the screen.
        RadioPlayerHandler.saveAudioBufferSizeMs(getActivity(), ms);
    }


    protected void onDecodeBufferClick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.settings_decode_buffer));

        // Same pairing as the audio dialog: this 5000 must match the scale used in
        // DecodeBufferDialogListener.
        SettingsBufferView bufferView = createBufferView(RadioPlayerHandler.getDecodeBufferSizeMs(getActivity()), 5000);
        builder.setView(bufferView);

        builder.setNegativeButton(getResources().getString(R.string.action_cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.action_ok), new DecodeBufferDialogListener(this, bufferView));
        builder.show();
    }

    protected void setDecodeBuffer(int ms) {
        decodeBufferView.setChoseText(formatMs(ms));
        RadioPlayerHandler.saveDecodeBufferSizeMs(getActivity(), ms);
    }

    /**
     * Maps milliseconds to seek bar progress, the inverse of the dialog listeners' formula; with a
     * seek bar max of 100, 2500 ms out of 5000 gives 2500*100/5000 = 50.
     */
    private SettingsBufferView createBufferView(int bufferSizeMs, int max) {
        SettingsBufferView bufferView = new SettingsBufferView(getActivity());
        SeekBar seekBar = bufferView.getSeekBar();
        // The listener is attached before setProgress, so it also receives the initial progress
        // change whenever that value differs from the seek bar's starting position.
        seekBar.setOnSeekBarChangeListener(new SettingsBufferSeekListener(this, max, bufferView));
        seekBar.setProgress((int) (1.0 * (bufferSizeMs * seekBar.getMax()) / max));
        return bufferView;
    }
}
