/*
 * Drives the contextual action bar for a list in modal multiple-choice mode. It inflates a delete
 * menu and keeps the bar title at the checked count followed by the label. On delete it hands the
 * checked item ids to the remove callback and closes the mode.
 */
package com.zenbenex.multiradio.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.multiradio.R;

final class ContextualMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    final ListView listView;
    final Utils.OnRemoveListener listener;
    final String title;

    ContextualMultiChoiceListener(ListView listView, Utils.OnRemoveListener listener, String title) {
        this.listView = listView;
        this.listener = listener;
        this.title = title;
    }

    public boolean onActionItemClicked(ActionMode mode,
                                       MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_delete:
                // getCheckedItemIds only reports ids when the list adapter has stable ids.
                // Finishing the mode afterwards ends the selection.
                listener.remove(listView.getCheckedItemIds());
                mode.finish();
                break;
        }
        return false;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
    }

    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Example: with three rows checked, the title is "3 " followed by the label held in title.
        mode.setTitle(listView.getCheckedItemIds().length + " " + title);
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
