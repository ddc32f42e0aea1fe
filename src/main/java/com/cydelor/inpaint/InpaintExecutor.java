/*
 * Process-wide holder of one lazily created single-thread ExecutorService, so tasks submitted
 * through getExecutor run one at a time, in submission order.
 */
package com.cydelor.inpaint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InpaintExecutor {

    private static InpaintExecutor instance;
    private volatile ExecutorService executor;

    public static InpaintExecutor getInstance() {
        if (instance == null) {
            synchronized (InpaintExecutor.class) {
                if (instance == null) {
                    instance = new InpaintExecutor();
                }
            }
        }
        return instance;
    }

    private InpaintExecutor() {
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            // Both lazy checks lock on the class object. The second null check stops two threads
            // that both passed the first check from each creating an executor.
            synchronized (InpaintExecutor.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }

}
