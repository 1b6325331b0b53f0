/*
 * Runs background work on one shared scheduled thread pool, which is created when the class is
 * initialized. execute hands off a Runnable without returning a result. submitForResult returns
 * the task's Future wrapped in an Optional, which is empty when the callable is null.
 */
package zenvoria;

import com.hihonor.penkit.impl.utils.Logger;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 线程池管理类.直接使用newScheduledThreadPool.
 */
public class ThreadPoolManager {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Core size for the scheduled pool. For example, 4 available processors give 4 × 2 + 1 = 9
     * threads.
     */
    private static final int poolSize = cpuCount * 2 + 1;

    private static String poolName = "NotePadThreadPool";

    private static final Object lock = new Object();

    /**
     * Assigned during class initialization and never cleared here, so the null check in
     * getInstance does not find null.
     */
    private static volatile ThreadPoolManager instance = new ThreadPoolManager();

    private final ScheduledExecutorService scheduledPool;

    private ThreadPoolManager() {
        scheduledPool = Executors.newScheduledThreadPool(poolSize);
    }

    /**
     * 获取实例.
     *
     * @return ThreadPoolManager
     */
    public static ThreadPoolManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ThreadPoolManager();
            }
            return instance;
        }
    }

    /**
     * 添加任务.
     *
     * @param r Runnable
     */
    public void execute(Runnable r) {
        if (r == null) {
            return;
        }
        if (null != instance) {
            // Logs the pool's string form on every submitted task.
            Logger.i(poolName, "ThreadInfo = " + instance.getScheduledPool());
        }
        if (null != scheduledPool) {
            scheduledPool.execute(r);
        }
    }

    /**
     * 获取线程池
     * @return  线程池
     */
    public ScheduledExecutorService getScheduledPool() {
        return scheduledPool;
    }

    /**
     * 提交任务，并将可能的返回结果封装到Optional中
     *
     * @param callable 任务
     * @return 执行结果
     */
    public Optional<Future<Boolean>> submitForResult(Callable callable) {
        if (callable != null && scheduledPool != null) {
            // Exceptions thrown by the callable are not raised here. They come out of Future.get
            // wrapped in ExecutionException.
            return Optional.of(scheduledPool.submit(callable));
        }

        return Optional.empty();
    }
}
