/*
 * Click handler for the login button of the cloud entrance screen; it asks the entrance fragment
 * to switch its parent to the preferences form.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final SectionSettingsCloudFragment.CloudEntranceFragment fragment;

    LoginClickListener(SectionSettingsCloudFragment.CloudEntranceFragment cloudEntranceFragment) {
        fragment = cloudEntranceFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onLoginClick();
    }
}
