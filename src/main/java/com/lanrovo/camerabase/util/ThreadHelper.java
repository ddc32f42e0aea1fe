package com.lanrovo.camerabase.util;

/**
 * Stops a worker thread: interrupts it and waits for it to end.
 */
public class ThreadHelper {

    public static void stopThread(Thread thread) {
        if (thread == null || thread == Thread.currentThread()) {
            return;
        }
        thread.interrupt();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
