package com.cydelor.slideplayersdk.util;

import com.cydelor.codecsdk.base.util.ThreadUtils;

import java.util.concurrent.Callable;

/**
 * wait, notify and thread delay util.
 */
public final class LockUtil {
    /**
     * wait timeout util in special time unit(ms).
     *
     * @param lock    lock
     * @param timeout timeout (ms)
     */
    public static void waitTimeout(Object lock, long timeout) {
        synchronized (lock) {
            ThreadUtils.waitOn(lock, timeout);
        }
    }

    /**
     * wait forever until notifyAll() or notify() is invoked.
     *
     * @param lock lock
     */
    public static void waitForever(Object lock) {
        synchronized (lock) {
            ThreadUtils.waitForever(lock);
        }
    }

    public static void notifyLock(Object lock) {
        synchronized (lock) {
            ThreadUtils.notifyAllOn(lock);
        }
    }

    /**
     * polling the particular entity until the condition object return true or exception.
     *
     * @param interval time interval (ms)
     * @param callback condition callback
     * @return delay time in ms
     */
    public static long pollUntil(long interval, Callable<Boolean> callback) {
        // Sleeps at least 2 ms per poll. The total counts sleep time only, and an exception from
        // the callback ends polling early.
        long poll = Math.max(2, interval);
        long total = 0;
        try {
            while (!callback.call()) {
                ThreadUtils.sleepQuietly(poll);
                total += poll;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }
}
