/*
 * Click handler for the exit button of the cloud preferences screen; it makes that fragment switch
 * its parent back to the entrance form.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final SectionSettingsCloudFragment.CloudPreferencesFragment fragment;

    ExitClickListener(SectionSettingsCloudFragment.CloudPreferencesFragment cloudPreferencesFragment) {
        fragment = cloudPreferencesFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onExitClick();
    }
}
