/*
 * Looks up an item's checked state for a list position in a task on a TaskQueue, then applies it
 * through setViewChecked on the Handler's thread. All instances share one static queue. The
 * Handler is bound to the Looper of the thread that creates the listener.
 */
package com.zenbenex.radio.presenters;

import android.os.Handler;

import com.zenbenex.radio.utils.TaskQueue;

public abstract class CheckedItemListener {

    Handler handler = new Handler();
    private ItemCheckedStateProvider itemCheckedStateProvider;
    private static TaskQueue taskQueue = new TaskQueue();
    private ViewDataTask viewDataTask;

    public CheckedItemListener(ItemCheckedStateProvider provider) {
        itemCheckedStateProvider = provider;
    }

    public void request(int listPosition) {
        // Cancelling first means the older task's result can no longer be applied after this
        // request's result.
        cancel();
        viewDataTask = new ViewDataTask(listPosition);
        taskQueue.addTask(viewDataTask);
        taskQueue.start();
    }

    void cancel() {
        if (viewDataTask != null) {
            viewDataTask.cancel();
        }
    }

    protected abstract void setViewChecked(boolean check);

    public interface ItemCheckedStateProvider {
        boolean isItemChecked(int position);
    }

    public class ViewDataTask implements Runnable {

        private int listPosition;
        private volatile boolean isCanceled = false;
        Object locker = new Object();

        public ViewDataTask(int listPosition) {
            this.listPosition = listPosition;
        }

        public void run() {
            if (isCanceled)
                return;
            final boolean checked = itemCheckedStateProvider.isItemChecked(listPosition);
            // Checked again after the lookup, because cancel may have run while isItemChecked was
            // working.
            if (!isCanceled) {
                handler.post(new Runnable() {
                    public void run() {

                        // Holding the same lock as cancel() means setViewChecked is never called
                        // for this task once cancel has returned.
                        synchronized (locker) {
                            if (!isCanceled) {
                                setViewChecked(checked);
                            }
                        }
                    }
                });
            }
        }

        public void cancel() {
            synchronized (locker) {
                isCanceled = true;
            }
        }
    }
}
