/*
 * Full-screen host for a single fragment, started with a fragment class name, a tag, title and
 * icon resource ids, and an arguments bundle. startSubActivity packs these into the intent.
 * onCreate unpacks them, hides the action bar, sets the title and places the fragment in the
 * container. The home item closes the screen.
 */
package com.zenbenex.multiradio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.multiradio.R;

import java.io.Serializable;

public class AutoModeSubActivity extends AppBaseActionBarActivity {

    public static void startSubActivity(Activity activity, String fragmentName, String tag, Bundle arguments, int titleId, int iconId) {
        Intent intent = new Intent(activity, AutoModeSubActivity.class);
        AcivityFragmentInfo acivityFragmentInfo = new AcivityFragmentInfo(fragmentName, tag, titleId, iconId);
        // The keys "container_data" and "fragment_data" must match the ones onCreate reads back.
        intent.putExtra("container_data", acivityFragmentInfo);
        intent.putExtra("fragment_data", arguments);
        activity.startActivity(intent);
    }

    /**
     * Serializable so it can travel as an intent extra; onCreate reads its public fields directly.
     */
    public static class AcivityFragmentInfo implements Serializable {
        public String fragmentClassName;
        public String tag;
        public int titleResId;
        public int iconResId;

        public AcivityFragmentInfo(String fragmentClassName, String tag, int titleResId, int iconResId) {
            this.fragmentClassName = fragmentClassName;
            this.tag = tag;
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_simple);
        Intent intent = getIntent();
        if (intent != null) {
            // If this extra is missing the result is null, and the screen stays empty, with no
            // title and no fragment.
            AcivityFragmentInfo acivityFragmentInfo = (AcivityFragmentInfo) intent.getSerializableExtra("container_data");
            Bundle arguments = intent.getBundleExtra("fragment_data");
            if (acivityFragmentInfo != null) {
                setTitle(acivityFragmentInfo.titleResId);
                // On recreation the fragment manager restores the fragment itself, so the fragment
                // is added only on a fresh start.
                if (savedInstanceState == null) {
                    setContentFragment(R.id.container, acivityFragmentInfo.fragmentClassName, acivityFragmentInfo.tag, arguments);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity instead of navigating up, which returns to whatever
            // started it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
