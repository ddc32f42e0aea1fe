/*
 * Pools HandlerQueue modules, creating each one with the given name and destroying it by quitting
 * its looper.
 */
package com.cydelor.codecsdk.base.thread.pool;

import java.util.concurrent.atomic.AtomicInteger;

class HandlerQueuePool extends AbstractThreadPool<HandlerQueue> {
    private static AtomicInteger counter = new AtomicInteger();

    @Override
    protected HandlerQueue createThread(String name) {
        return createHandlerQueue(name); // 创建一个空闲的线程
    }

    @Override
    protected void destroyThread(HandlerQueue handlerQueue) {
        stopThread(handlerQueue); // 销毁线程
    }

    /**
     * The implicit superclass call creates six idle queues at construction.
     */
    public HandlerQueuePool() {}

    protected void stopThread(HandlerQueue handlerQueue) {
        handlerQueue.quitLooper();
    }

    protected HandlerQueue createHandlerQueue(String name) { // 创建一个空闲的线程
        return new HandlerQueue(name);
    }
}
