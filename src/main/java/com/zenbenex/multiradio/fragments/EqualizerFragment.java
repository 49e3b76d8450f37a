/*
 * Builds equalizer rows from the device's band layout, then keeps them disabled until the
 * service's EqualizerInfo arrives. onViewCreated reads the layout, adds one EqualizerItem per band
 * and asks the AppAudioHelper for the info. onEqualizerInfo pads the info's levels, moves the
 * sliders and sets the switch. Slider moves, the switch and reset all write into that single
 * EqualizerInfo object, and each change sends the whole object. The switch and reset button are
 * wired to listeners that receive this fragment. Levels map linearly onto SeekBar progress over
 * minLevel to maxLevel.
 */
package com.zenbenex.multiradio.fragments;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zenbenex.multiradio.service.helpers.AppAudioHelper;
import com.zenbenex.multiradio.views.EqualizerItem;
import com.zenbenex.radiostreaming.handlers.EqualizerInfo;
import com.zenbenex.radiostreaming.helper.AudioHelper;
import com.multiradio.R;

import java.util.Locale;

/**
 * Equalizer screen: an enable switch, one EqualizerItem row per band and a reset button. It edits
 * the EqualizerInfo the service reports and sends every change back to the service, which applies
 * and saves it. The controls stay disabled until the service has reported its info.
 */
public class EqualizerFragment extends Fragment implements AudioHelper.AudioEventsListener {

    /**
     * Band centres (milliHertz) and level range (millibels) of the platform's standard five-band
     * equalizer, used when the device's equalizer cannot be queried.
     */
    private static final int[] DEFAULT_CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    private static final short DEFAULT_MIN_LEVEL = -1500;
    private static final short DEFAULT_MAX_LEVEL = 1500;

    private AppAudioHelper audioHelper;
    private EqualizerInfo equalizerInfo;
    private SwitchCompat enableSwitch;
    private View resetButton;
    private EqualizerItem[] bandItems;
    /**
     * readBandLayout fills these before any row is built; every conversion divides by maxLevel -
     * minLevel, which readBandLayout keeps positive.
     */
    private int[] centerFreqs;
    private short minLevel;
    private short maxLevel;

    /**
     * Each band's SeekBar carries its band index as tag. Only user moves change the level.
     */
    private final SeekBar.OnSeekBarChangeListener bandChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && equalizerInfo != null) {
                int band = (Integer) seekBar.getTag();
                // Writes into the shared info and then sends the whole object, so every move
                // resends all band levels and the enabled flag.
                equalizerInfo.bandLevels[band] = progressToLevel(progress, seekBar.getMax());
                audioHelper.sendEqualizerInfo(equalizerInfo);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_equalizer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, because the band count and level range size the rows and drive the
        // slider conversions.
        readBandLayout();

        enableSwitch = (SwitchCompat) view.findViewById(R.id.eqEnabled);
        resetButton = view.findViewById(R.id.eqReset);
        LinearLayout bandsView = (LinearLayout) view.findViewById(R.id.eqBands);

        bandItems = new EqualizerItem[centerFreqs.length];
        for (int band = 0; band < centerFreqs.length; band++) {
            EqualizerItem item = new EqualizerItem(getActivity());
            item.setTitle(formatFrequency(centerFreqs[band]));
            item.setTag(band);
            // Rows start flat at 0 mB; with a range of -1500 to 1500 and a max of 100, progress is
            // 1500*100/3000 = 50.
            item.setProgress(levelToProgress((short) 0, item.getMaxProgress()));
            item.setOnSeekBarChangeListener(bandChangeListener);
            bandsView.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bandItems[band] = item;
        }

        enableSwitch.setOnCheckedChangeListener(new EqualizerCheckedListener(this));
        resetButton.setOnClickListener(new EqualizerResetClickListener(this));

        // Everything stays off until onEqualizerInfo, so no change can be sent before
        // equalizerInfo exists.
        enableSwitch.setEnabled(false);
        setBandsEnabled(false);

        // The helper lives as long as the view, so its replies always find the controls.
        audioHelper = new AppAudioHelper(getActivity(), this);
        audioHelper.requestEqualizerInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the helper from calling back into views that no longer exist.
        audioHelper.unregister();
    }

    @Override
    public void onEqualizerInfo(EqualizerInfo info) {
        if (info == null) {
            return;
        }
        // Bands the info holds no level for start flat.
        if (info.bandLevels == null || info.bandLevels.length < bandItems.length) {
            short[] levels = new short[bandItems.length];
            if (info.bandLevels != null) {
                System.arraycopy(info.bandLevels, 0, levels, 0, info.bandLevels.length);
            }
            info.bandLevels = levels;
        }
        // Set first, so the switch's listener sees the reported state as unchanged.
        equalizerInfo = info;
        for (int band = 0; band < bandItems.length; band++) {
            // These moves are not from the user, so bandChangeListener sends nothing back.
            bandItems[band].setProgress(levelToProgress(info.bandLevels[band], bandItems[band].getMaxProgress()));
        }
        enableSwitch.setEnabled(true);
        enableSwitch.setChecked(info.enabled);
        // Also applied directly, since setChecked calls the switch's listener only when the
        // checked value actually changes.
        setBandsEnabled(info.enabled);
    }

    @Override
    public void onVolumeChange(float volume, boolean isMuted, boolean changingFromApp) {
    }

    /**
     * Sets every band back to 0 mB (flat) and sends the result.
     */
    void onResetClick() {
        if (equalizerInfo != null) {
            // 0 mB clamped into the range: a range of 100 to 2000 makes the flat level 100, while
            // -1500 to 1500 keeps it at 0.
            short flat = (short) Math.max(minLevel, Math.min(maxLevel, 0));
            for (int band = 0; band < bandItems.length; band++) {
                equalizerInfo.bandLevels[band] = flat;
                // Programmatic moves are ignored by bandChangeListener, so a single send follows
                // the loop.
                bandItems[band].setProgress(levelToProgress(flat, bandItems[band].getMaxProgress()));
            }
            audioHelper.sendEqualizerInfo(equalizerInfo);
        }
    }

    void setEqEnabled(boolean enabled) {
        // The rows follow the switch at once, but info is sent only on a real change, so the echo
        // from onEqualizerInfo's setChecked sends nothing.
        setBandsEnabled(enabled);
        if (equalizerInfo != null && equalizerInfo.enabled != enabled) {
            equalizerInfo.enabled = enabled;
            audioHelper.sendEqualizerInfo(equalizerInfo);
        }
    }

    private void setBandsEnabled(boolean enabled) {
        for (EqualizerItem item : bandItems) {
            setViewEnabled(item, enabled);
        }
        resetButton.setEnabled(enabled);
    }

    /**
     * Also reaches the row's SeekBar, as setEnabled does not pass to children.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses, so nested children such as the row's SeekBar are reached at any depth.
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Reads the band centres and level range from an equalizer on the output mix, or keeps the
     * standard five-band layout when none can be created.
     */
    private void readBandLayout() {
        centerFreqs = DEFAULT_CENTER_FREQS;
        minLevel = DEFAULT_MIN_LEVEL;
        maxLevel = DEFAULT_MAX_LEVEL;
        try {
            // Priority 0 on audio session 0, the output mix; construction can throw, in which case
            // the defaults set above stay.
            Equalizer equalizer = new Equalizer(0, 0);
            short bands = equalizer.getNumberOfBands();
            short[] range = equalizer.getBandLevelRange();
            // Keeps the defaults unless there is at least one band and the range increases, so the
            // conversions never divide by zero.
            if (bands > 0 && range[1] > range[0]) {
                minLevel = range[0];
                maxLevel = range[1];
                centerFreqs = new int[bands];
                for (short band = 0; band < bands; band++) {
                    centerFreqs[band] = equalizer.getCenterFreq(band);
                }
            }
            // Frees the effect once its band count, range and centres have been copied.
            equalizer.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SeekBar's 0..max spans the level range.
     */
    private short progressToLevel(int progress, int max) {
        // With a range of -1500 to 1500, a max of 100 and progress 25, this gives -1500 +
        // 25*3000/100 = -750; the long product avoids int overflow.
        return (short) (minLevel + (long) progress * (maxLevel - minLevel) / max);
    }

    private int levelToProgress(short level, int max) {
        // The inverse of progressToLevel: level 750 in -1500 to 1500 with a max of 100 gives
        // 2250*100/3000 = 75.
        return (int) ((long) (level - minLevel) * max / (maxLevel - minLevel));
    }

    private static String formatFrequency(int milliHertz) {
        // Integer division drops any fraction of a hertz.
        int hertz = milliHertz / 1000;
        if (hertz < 1000) {
            return hertz + " Hz";
        }
        // Locale.US keeps a dot as the decimal sign: 3600000 mHz is 3600 Hz and shows as 3.6 kHz,
        // while 910000 shows as 910 Hz above.
        return String.format(Locale.US, "%.1f kHz", hertz / 1000f);
    }
}
