/*
 * Toggles a spinning sync icon: odd-numbered clicks start the animation repeating without end, and
 * even-numbered clicks set its repeat count to zero so it stops after the current cycle.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class SyncClickListener implements View.OnClickListener {
    /**
     * Starts false and flips after every click, so clicks alternate between start and stop.
     */
    private boolean spinning;
    final SectionSettingsCloudFragment.CloudPreferencesFragment cloudPreferencesFragment;
    final Animation animation;
    final ImageView syncIcon;

    SyncClickListener(SectionSettingsCloudFragment.CloudPreferencesFragment cloudPreferencesFragment, Animation animation, ImageView syncIcon) {
        this.cloudPreferencesFragment = cloudPreferencesFragment;
        this.animation = animation;
        this.syncIcon = syncIcon;
    }

    @Override
    public void onClick(View v) {

        if (!spinning) {
            animation.setRepeatCount(Animation.INFINITE);
            syncIcon.startAnimation(animation);
        } else {
            // The animation is not cancelled here, so the cycle already under way runs to its end.
            animation.setRepeatCount(0);
        }
        spinning = !spinning;

    }
}
