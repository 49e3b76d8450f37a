/*
 * Click handler for the add-account button on the cloud entrance screen; it asks the entrance
 * fragment to open the login form sub-activity.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.view.View;

class AddAccountClickListener implements View.OnClickListener {
    final SectionSettingsCloudFragment.CloudEntranceFragment fragment;

    AddAccountClickListener(SectionSettingsCloudFragment.CloudEntranceFragment cloudEntranceFragment) {
        fragment = cloudEntranceFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openLoginForm();
    }
}
