/*
 * Shared background executor for fire-and-forget tasks.
 */
package com.pelrorex.club.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public final class ThreadUtils {

    /**
     * A cached pool creates threads as needed and reuses idle ones, so the number of concurrent
     * tasks is not capped.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
