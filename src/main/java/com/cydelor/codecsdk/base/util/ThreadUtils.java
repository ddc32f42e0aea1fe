package com.cydelor.codecsdk.base.util;

/**
 * Waiting and sleeping without checked exceptions. waitOn, waitForever and notifyAllOn need the
 * caller to hold the lock's monitor; an interrupt ends a wait or sleep early.
 */
public final class ThreadUtils {

    /** Waits up to timeoutMills; 0 or less waits until notified. */
    public static void waitOn(Object lock, long timeoutMills) {
        try {
            lock.wait(Math.max(0, timeoutMills));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void waitForever(Object lock) {
        waitOn(lock, 0);
    }

    public static void notifyAllOn(Object lock) {
        lock.notifyAll();
    }

    public static void sleepQuietly(long mills) {
        if (mills <= 0) {
            return;
        }
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
