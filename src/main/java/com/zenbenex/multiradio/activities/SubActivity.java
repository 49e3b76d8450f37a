/*
 * Hosts one fragment, named in its launch intent, under a toolbar with up navigation; it slides in
 * from the right and slides back out when it finishes. The static starters pack a fragment class
 * name, tag, title and icon ids, and an arguments bundle into the intent. onCreate reads them
 * back, sets the action bar icon and title, and places the fragment on a fresh start. setToolbar,
 * also reachable through ToolBarHandler, clears the activity's own toolbar and installs the given
 * one as the action bar.
 */
package com.zenbenex.multiradio.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.multiradio.R;

import java.io.Serializable;

public class SubActivity extends AppBaseActionBarActivity implements ToolBarHandler {
    private Toolbar toolbar;

    /**
     * Clears title, navigation icon, logo and menu items, so nothing left by an earlier owner
     * stays on the toolbar.
     */
    private void resetToolbar(Toolbar toolbar) {
        toolbar.setTitle(null);
        toolbar.setNavigationIcon(null);
        toolbar.setLogo(null);
        toolbar.getMenu().clear();
    }

    public static void startSubActivity(Activity activity, String fragmentName, String tag, Bundle arguments, int titleId, int iconId) {
        Intent intent = new Intent(activity, SubActivity.class);
        ActivityFragmentInfo acivityFragmentInfo = new ActivityFragmentInfo(fragmentName, tag, titleId, iconId);
        intent.putExtra("container_data", acivityFragmentInfo);
        intent.putExtra("fragment_data", arguments);
        activity.startActivity(intent);
        // Must follow startActivity to apply to this transition; the left-to-right pair in finish
        // mirrors it on exit.
        activity.overridePendingTransition(R.anim.slide_enter_right_to_left, R.anim.slide_exit_right_to_left);
    }

    /**
     * Started from the fragment, so the result reaches that fragment's onActivityResult with
     * requestCode; this path sets no custom transition.
     */
    public static void startSubActivityForResult(Fragment fragment, int requestCode, String fragmentName, String tag, Bundle arguments, int titleId, int iconId) {
        Intent intent = new Intent(fragment.getActivity(), SubActivity.class);
        ActivityFragmentInfo acivityFragmentInfo = new ActivityFragmentInfo(fragmentName, tag, titleId, iconId);
        intent.putExtra("container_data", acivityFragmentInfo);
        intent.putExtra("fragment_data", arguments);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static class ActivityFragmentInfo implements Serializable {
        public String fragmentClassName;
        public String tag;
        public int titleResId;
        public int iconResId;

        public ActivityFragmentInfo(String fragmentClassName, String tag, int titleResId, int iconResId) {
            this.fragmentClassName = fragmentClassName;
            this.tag = tag;
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit animation replaces the default for this close;
        // every finish, including the one from the home item, uses it.
        overridePendingTransition(R.anim.slide_enter_left_to_right, R.anim.slide_exit_left_to_right);
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        toolbar.setCollapsible(true);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        if (intent != null) {
            ActivityFragmentInfo acivityFragmentInfo = (ActivityFragmentInfo) intent.getSerializableExtra("container_data");
            Bundle arguments = intent.getBundleExtra("fragment_data");
            if (acivityFragmentInfo != null) {
                if (actionBar != null) {
                    actionBar.setIcon(acivityFragmentInfo.iconResId);
                }
                setTitle(acivityFragmentInfo.titleResId);
                // On recreation the fragment manager restores the fragment, so it is added only on
                // a fresh start.
                if (savedInstanceState == null) {
                    setContentFragment(R.id.container, acivityFragmentInfo.fragmentClassName, acivityFragmentInfo.tag, arguments);
                }
            }
        }
        // Runs last, on the activity's own toolbar: it clears that toolbar's title, icon, logo and
        // menu, then installs it again, padded below the status bar on API 21 and above.
        setToolbar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setToolbar(Toolbar toolbar) {
        // Always clears the activity's own toolbar, whichever toolbar is passed in, before the
        // passed one becomes the action bar.
        resetToolbar(this.toolbar);
        if (Build.VERSION.SDK_INT >= 21) {
            // This sets rather than adds to the top padding, so calling it again does not push the
            // toolbar further down.
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
