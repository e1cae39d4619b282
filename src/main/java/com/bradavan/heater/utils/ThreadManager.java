package com.bradavan.heater.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
    private static ThreadPoolProxy singlePool;

    /**
     * One shared pool with a single thread, so its tasks run one after another.
     */
    public static synchronized ThreadPoolProxy getSinglePool() {
        if (singlePool == null) {
            singlePool = new ThreadPoolProxy(1);
        }
        return singlePool;
    }

    public static class ThreadPoolProxy {
        private final ThreadPoolExecutor executor;

        ThreadPoolProxy(int size) {
            // Core and maximum sizes are equal and the queue is unbounded, so no task is rejected
            // for space; extra ones wait.
            executor = new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }

        /**
         * Removes the task if it has not started yet.
         */
        public void cancel(Runnable runnable) {
            // Only the same Runnable instance given to execute is found; a task already running
            // carries on.
            executor.remove(runnable);
        }
    }
}
