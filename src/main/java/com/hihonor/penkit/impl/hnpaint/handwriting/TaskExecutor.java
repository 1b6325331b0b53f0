package com.hihonor.penkit.impl.hnpaint.handwriting;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * TaskExecutor class
 *
 */
public class TaskExecutor {
    private static TaskExecutor instance = new TaskExecutor();

    /**
     * default core pool size from ThreadPoolExecutor
     */
    private int corePoolSize = 4;

    /**
     * default number of threads as maximum
     */
    private int maxPoolSize = 4;

    /**
     * default keepAliveTime (1 hour) from ThreadPoolExecutor
     */
    private long keepAliveTime = 1;

    /**
     * the time unit of keep alive time from ThreadPoolExecutor
     */
    private TimeUnit timeUnit = TimeUnit.HOURS;

    /**
     * executor using the default thread factory
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, timeUnit,
            new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

    /**
     * the constructors
     */
    private TaskExecutor() {
    }

    /**
     * Get the interface instance
     *
     * @return TaskExecutor
     */
    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * Delivering the execute method provides a single Runnable object
     *
     * @param runnable
     */
    public void execute(Runnable runnable) {
        if (runnable == null)
            return;

        executor.execute(runnable);
    }

    /**
     * Remove runnable info, support batch deletion
     */
    public void removeRunnableInfo(LinkedBlockingQueue<Runnable> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        executor.getQueue().removeAll(tasks);
        tasks.clear();
    }
}
