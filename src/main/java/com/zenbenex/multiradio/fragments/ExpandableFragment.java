/*
 * Keeps a visibility flag for the "expand" options item and routes a tap on that item to the
 * subclass. setExpandable stores the flag and asks the activity to rebuild its options menu, which
 * makes the framework call onPrepareOptionsMenu, where the flag is applied to the item.
 */
package com.zenbenex.multiradio.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.multiradio.R;

/**
 * List fragment with an "expand" options item (R.id.expand, from the section menus). The item is
 * hidden until setExpandable(true) and calls onExpandMenuClick when chosen.
 */
public abstract class ExpandableFragment extends ProgressBarFragment {

    /**
     * Starts false, so the item stays hidden until a subclass calls setExpandable(true).
     */
    private boolean expandable;

    protected abstract void onExpandMenuClick();

    protected void invalidateOptionsMenu() {
        FragmentActivity activity = getActivity();
        // Null while the fragment is detached; the flag is still stored and takes effect at the
        // next menu preparation.
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        invalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem expandItem = menu.findItem(R.id.expand);
        // Absent when the current menu does not include the item; the flag then has no effect.
        if (expandItem != null) {
            expandItem.setVisible(expandable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.expand) {
            onExpandMenuClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
