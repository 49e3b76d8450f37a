/*
 * Saves the checked state of a toggle as the split-tracks setting and logs the new value under the
 * tag splitTracks.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.util.Log;
import android.widget.CompoundButton;

import com.zenbenex.multiradio.AppSettings;

class SplitTracksCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SectionSettingsTracksFragment fragment;
    final AppSettings settings;


    SplitTracksCheckListener(SectionSettingsTracksFragment fragment, AppSettings settings) {
        this.fragment = fragment;
        this.settings = settings;
    }


    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The setting is written on every change, so the stored value follows the toggle without a
        // separate save step.
        settings.saveSplitTracks(isChecked);
        Log.i("splitTracks", isChecked + "");
    }
}
