package com.cydelor.codecsdk.base.thread.pool;

/**
 * Hands out HandlerQueues from a shared pool of idle threads; a queue whose tasks finished comes
 * back through recycle.
 */
public final class HandlerFactory {
    private static volatile HandlerFactory instance;
    private final HandlerQueuePool pool = new HandlerQueuePool();

    public static HandlerFactory getInstance() {
        if (instance == null) {
            synchronized (HandlerFactory.class) {
                if (instance == null) {
                    instance = new HandlerFactory();
                }
            }
        }
        return instance;
    }

    public HandlerQueue create(String name) {
        return pool.borrowThread(name);
    }

    public void recycle(HandlerQueue queue) {
        pool.returnThread(queue);
    }
}
