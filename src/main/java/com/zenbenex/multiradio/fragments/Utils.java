/*
 * Sets up removal of selected list rows. On Ice Cream Sandwich and later, the list gets modal
 * multiple choice driven by ContextualMultiChoiceListener, which passes the checked ids to the
 * OnRemoveListener. On older versions the list is only registered for a context menu.
 */
package com.zenbenex.multiradio.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;

import com.multiradio.R;

public class Utils {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static public void setupRemoveContextAction(Fragment fragment, ListView listView, OnRemoveListener listener) {
        // The label is read through the activity, so the fragment must be attached when this is
        // called.
        String selectedLabel = fragment.getActivity().getString(R.string.label_selected);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(new ContextualMultiChoiceListener(listView, listener, selectedLabel));
        } else {
            fragment.registerForContextMenu(listView);
        }
    }

    /**
     * Receives the ids of the rows chosen for removal.
     */
    public interface OnRemoveListener {
        void remove(long[] itemIds);
    }
}
