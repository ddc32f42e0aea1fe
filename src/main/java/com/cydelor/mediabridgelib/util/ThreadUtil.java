package com.cydelor.mediabridgelib.util;

/** Thread helpers of the camera. */
public class ThreadUtil {
    /** Waits for the thread to end; an interrupt ends the wait and is kept on the caller. */
    public static void joinThreadSilently(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
