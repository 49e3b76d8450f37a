/*
 * Generic favorite lookup. A request runs the provider's isItemFavorite on a task queue shared by
 * all instances, and the handler then delivers the result to FavoriteDataRunnable. Subclasses
 * implement setViewFavorite to show the state on their view type. Each new request cancels this
 * listener's previous task.
 */
package com.zenbenex.multiradio.adapters.helpers;

import android.os.Handler;
import android.view.View;

import com.zenbenex.radio.utils.TaskQueue;

public abstract class FavoriteItemListener<T extends View> extends ViewDataListener<T> {
    /**
     * The field is static, so every instance of every subclass adds its tasks to this one queue.
     */
    private static TaskQueue taskQueue = new TaskQueue();
    Handler handler = new Handler();
    private ViewDataTask currentTask;
    private ItemFavoriteStateProvider favoriteStateProvider;

    public FavoriteItemListener(T view, ItemFavoriteStateProvider favoriteStateProvider) {
        super(view);

        this.favoriteStateProvider = favoriteStateProvider;
    }

    public void request(int itemId) {
        cancelCurrentTask();
        currentTask = new ViewDataTask(itemId);
        taskQueue.addTask(currentTask);
        taskQueue.start();
    }

    void cancelCurrentTask() {
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    protected abstract void setViewFavorite(T view, boolean exist);

    public interface ItemFavoriteStateProvider {
        public boolean isItemFavorite(int itemId);
    }

    public class ViewDataTask implements Runnable {
        final FavoriteItemListener<T> owner = FavoriteItemListener.this;
        private int itemId;
        volatile boolean cancelled = false;
        Object lock = new Object();

        public ViewDataTask(int channelId) {
            this.itemId = channelId;
        }

        public void cancel() {
            synchronized (lock) {
                cancelled = true;
            }
        }

        @Override
        public void run() {
            if (cancelled)
                return;
            final boolean exist = favoriteStateProvider.isItemFavorite(itemId);
            // Rechecked after the lookup, so a task cancelled during it posts nothing. A result
            // already posted is not withdrawn by a later cancel.
            if (!cancelled) {
                handler.post(new FavoriteDataRunnable(this, exist));
            }
        }
    }

}
