package com.cydelor.slideplayersdk.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Wraps CountDownLatch, logging instead of propagating exceptions.
 */
public final class LatchHelper {
    private final CountDownLatch latch;

    public LatchHelper(int count) {
        latch = new CountDownLatch(count);
    }

    public void countDown() {
        try {
            latch.countDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down count times; zero or negative does nothing. Extra calls past zero have no effect
     * on the latch.
     */
    public void countDown(int count) {
        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count; ++i) {
            try {
                latch.countDown();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Blocks until the count reaches zero or the timeout elapses.
     *
     * @param timeoutMs Timeout in milliseconds; a value of zero or less waits without limit.
     */
    public void await(long timeoutMs) {
        try {
            if (timeoutMs <= 0) {
                latch.await();
            } else {
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
