/*
 * Checks on a task queue shared by all instances whether a channel is a favorite. It posts the
 * result through a Handler bound to the thread that created the listener, and FavoriteDbRunnable
 * handles it. Each request cancels this listener's previous task.
 */
package com.zenbenex.multiradio.adapters.helpers;

import android.os.Handler;
import android.widget.ImageView;

import com.zenbenex.radio.domain.ChannelRepository;
import com.zenbenex.radio.utils.TaskQueue;

public class FavoriteDbListener extends ViewDataListener<ImageView> {
    private static TaskQueue taskQueue = new TaskQueue();
    Handler handler = new Handler();
    private ViewDbTask currentTask;
    private ChannelRepository channelRepository;

    public FavoriteDbListener(ImageView view, ChannelRepository channelRepository) {
        super(view);

        this.channelRepository = channelRepository;
    }

    public void request(int itemId) {
        cancelCurrentTask();
        currentTask = new ViewDbTask(itemId);
        taskQueue.addTask(currentTask);
        taskQueue.start();
    }

    void cancelCurrentTask() {
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    public class ViewDbTask implements Runnable {
        final FavoriteDbListener owner = FavoriteDbListener.this;
        private int channelId;
        volatile boolean cancelled = false;
        Object lock = new Object();

        public ViewDbTask(int channelId) {
            this.channelId = channelId;
        }

        public void cancel() {
            synchronized (lock) {
                cancelled = true;
            }
        }

        @Override
        public void run() {
            // Cancellation is checked before the repository query and again after it, so a task
            // cancelled during the query posts no result.
            if (cancelled)
                return;
            final boolean exist = channelRepository.isChannelFavorite(channelId);
            if (!cancelled) {
                handler.post(new FavoriteDbRunnable(this, exist));
            }
        }
    }
}
