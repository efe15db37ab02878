/*
 * Holds the worker pool that getWorkerPool returns, kept in a static field so every caller shares
 * the same threads.
 */
package com.zenralix.pslocker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorManager {
    /**
     * Tasks beyond the five core threads wait in the unbounded queue rather than starting new
     * threads. A task the pool rejects, such as one submitted after shutdown, is dropped silently.
     */
    private static final ExecutorService workerPool = new ThreadPoolExecutor(5, 10, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new RejectedExecutionHandler() {
        @Override
        public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        }
    });
    private static final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    public static ExecutorService getWorkerPool() {
        return workerPool;
    }
}
