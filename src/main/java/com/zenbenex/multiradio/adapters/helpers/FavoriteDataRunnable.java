/*
 * Sets a favorite state on the task owner's view, checking the cancelled flag under the task's
 * lock so that the update is skipped once the task is cancelled.
 */
package com.zenbenex.multiradio.adapters.helpers;

class FavoriteDataRunnable implements Runnable {

    final FavoriteItemListener.ViewDataTask task;
    final boolean favorite;

    FavoriteDataRunnable(FavoriteItemListener.ViewDataTask task, boolean favorite) {
        this.task = task;
        this.favorite = favorite;
    }

    @Override
    public void run() {
        synchronized(task.lock) {
            if (!task.cancelled)
                task.owner.setViewFavorite(task.owner.getView(), favorite);
        }
    }

}
