/*
 * Wraps a dialog button listener so that each click first goes to the wrapped listener and then
 * dismisses the dialog.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ImageOpenFragmemt fragment;
    final DialogInterface.OnClickListener listener;

    DismissClickListener(ImageOpenFragmemt imageOpenFragmemt, DialogInterface.OnClickListener onClickListener) {
        fragment = imageOpenFragmemt;
        listener = onClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onClick(dialog, which);
        // Dismissal comes after the wrapped listener, so that listener still gets an open dialog.
        dialog.dismiss();
    }
}
