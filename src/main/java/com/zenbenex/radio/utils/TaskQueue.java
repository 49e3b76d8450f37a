/*
 * Tasks go into an unbounded blocking queue that a single daemon worker drains with take(),
 * running each one on that thread. Tasks added before start() wait in the queue and run in order
 * once the worker exists.
 */
package com.zenbenex.radio.utils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued tasks one after another, in order, on a single background thread. start() creates
 * that thread on the first call; later calls do nothing.
 */
public class TaskQueue {

    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
    private Thread worker;

    public TaskQueue() {
    }

    public void addTask(Runnable task) {
        // Never blocks, as the queue has no bound, and can be called from any thread before or
        // after start().
        tasks.add(task);
    }

    /**
     * Synchronized so that two first calls made at once still create only one worker.
     */
    public synchronized void start() {
        if (worker == null) {
            worker = new Thread(new Worker(tasks), "TaskQueue");
            // The thread waits for tasks for the life of the process and must not keep it alive.
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Static and given only the queue, so it holds no reference to the TaskQueue.
     */
    private static class Worker implements Runnable {
        private final LinkedBlockingQueue<Runnable> tasks;

        Worker(LinkedBlockingQueue<Runnable> tasks) {
            this.tasks = tasks;
        }

        @Override
        public void run() {
            while (true) {
                Runnable task;
                try {
                    // Blocks while the queue is empty.
                    task = tasks.take();
                } catch (InterruptedException e) {
                    // An interrupt ends the worker; start() does not create another one, because
                    // the worker field stays set.
                    return;
                }
                // Runs on the worker thread; an exception thrown by a task leaves run() and ends
                // the thread, and any later tasks stay in the queue.
                task.run();
            }
        }
    }
}
