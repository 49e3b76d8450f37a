package com.zenbenex.multiradio.adapters.helpers;

import android.widget.ImageView;

/**
 * Applies the favorite state to the task's view unless the task was cancelled
 */
class FavoriteDbRunnable implements Runnable {

    final FavoriteDbListener.ViewDbTask task;
    final boolean favorite;

    FavoriteDbRunnable(FavoriteDbListener.ViewDbTask task, boolean favorite) {
        this.task = task;
        this.favorite = favorite;
    }

    @Override
    public void run() {
        // The lock keeps the cancel check and the update together, so a task cancelled meanwhile
        // never touches the view.
        synchronized(task.lock) {
            if (!task.cancelled) {
                // The owner's view must be an ImageView.
                ImageView view = (ImageView) task.owner.getView();
                view.setSelected(favorite);
            }
        }
    }

}
