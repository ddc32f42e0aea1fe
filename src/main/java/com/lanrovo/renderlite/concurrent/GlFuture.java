package com.lanrovo.renderlite.concurrent;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Work to queue on the GL thread whose end another thread can wait for: getTask is what to queue,
 * await waits for it to have run.
 */
public abstract class GlFuture<T> {
    private final FutureTask<T> task = new FutureTask<>(this::execute);

    public abstract T execute();

    public FutureTask<T> getTask() {
        return task;
    }

    /** The result, or null when the task failed, was cancelled or did not end in time. */
    public T await(long timeout, TimeUnit unit) {
        try {
            return task.get(timeout, unit);
        } catch (Exception e) {
            return null;
        }
    }
}
