/*
 * The SDK's shared worker pool: tasks run off the main thread, on a small pool kept for the process.
 */
package com.pridefen.ads.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolProxy {
    private static final ThreadPoolProxy instance = new ThreadPoolProxy();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolProxy getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
