/*
 * Runs redraw work on a singleton thread pool with 4 core threads, up to twice the CPU count plus
 * one threads, and a 4-slot work queue. Tasks the pool rejects go to an unbounded overflow queue.
 * A consumer task, started in the constructor and occupying one pool thread, moves them back into
 * the executor.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

import com.hihonor.penkit.impl.utils.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs redraw tasks; tasks the pool rejects are queued again and handed over by a consumer task.
 */
public class ReDrawThreadPool {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 processors this gives 8 * 2 + 1 = 17 threads.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static ReDrawThreadPool INSTANCE = new ReDrawThreadPool();

    private LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

    private ThreadPoolExecutor executor;

    /**
     * Loops forever, so one worker thread stays busy for the pool's lifetime; take() blocks while
     * the overflow queue is empty.
     */
    private Runnable consumerTask = new Runnable() {
        @Override
        public void run() {
            Runnable runnable = null;
            while (true) {
                try {
                    runnable = taskQueue.take();
                } catch (InterruptedException e) {
                    runnable = null;
                    Logger.e("ReDrawThreadPool", "The runnable is interrupted when take from queue.");
                }
                if (runnable != null) {
                    // A second rejection re-enters enqueue on this thread; put on the unbounded
                    // queue does not block.
                    executor.execute(runnable);
                }
            }
        }
    };

    private RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
            enqueue(task);
        }
    };

    private ReDrawThreadPool() {
        executor = new ThreadPoolExecutor(4, MAX_POOL_SIZE,
                15L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), rejectionHandler);
        executor.execute(this.consumerTask);
    }

    public static ReDrawThreadPool getInstance() {
        return INSTANCE;
    }

    public void enqueue(Runnable task) {
        if (task != null) {
            try {
                taskQueue.put(task);
            } catch (InterruptedException e) {
                Logger.e("ReDrawThreadPool", "The runnable is interrupted when put to queue.");
            }
        }
    }

    /**
     * Drops only overflow tasks; tasks already inside the executor still run.
     */
    public void clearQueue() {
        this.taskQueue.clear();
    }
}
