/*
 * Lazily created process-wide singleton wrapping one cached thread pool. The holder class is
 * initialized only on the first getInstance call, and the JVM makes that initialization
 * thread-safe.
 */
package com.melnetor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

    public Executor getExecutor() {
        return executor;
    }

    private static class SingletonHolder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }
}
