/*
 * Wraps a java.util.concurrent Semaphore created with the given number of permits. acquire waits
 * at most the given number of milliseconds and rethrows an interruption as a RuntimeException.
 * Both calls do nothing while closed is set.
 */
package com.cydelor.codecsdk.base.lock;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PermitSemaphore {
    private Semaphore semaphore;

    private boolean closed = false;

    public PermitSemaphore(int permits) {
        semaphore = new Semaphore(permits);
    }

    public void acquire(long millis) {
        if (closed) {
            return;
        }

        try {
            semaphore.tryAcquire(millis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void release() {
        if (closed) {
            return;
        }

        semaphore.release();
    }
}
