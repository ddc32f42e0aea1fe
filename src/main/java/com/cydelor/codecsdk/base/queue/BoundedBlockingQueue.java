/*
 * Keeps a first-in first-out list of at most capacity items under one reentrant lock. put waits on
 * notFull while the list is full and take waits on notEmpty while it is empty, and each signals
 * the other condition after it changes the list. cancel raises two flags and wakes one waiting
 * producer and one waiting consumer, which see the flags in their wait loops and throw
 * InterruptedException.
 */
package com.cydelor.codecsdk.base.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 有界阻塞队列
 *
 */
public class BoundedBlockingQueue<T> implements TaskQueue<T> {

    /**
     * Index 0 holds the oldest item; put appends at the end and take removes from the front.
     */
    private List<T> items;
    private ReentrantLock lock = new ReentrantLock();
    private int capacity;
    /**
     * A flag stays raised after cancel until the next put that finds the queue full, or the next
     * take that finds it empty, clears it and throws; it is never checked when the queue has room
     * or items.
     */
    private AtomicBoolean putInterrupted = new AtomicBoolean(false);
    private AtomicBoolean takeInterrupted = new AtomicBoolean(false);
    private Condition notEmpty;
    private Condition notFull;

    public BoundedBlockingQueue(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayList<>(capacity);
        this.notEmpty = lock.newCondition();
        this.notFull = lock.newCondition();
    }

    @Override
    public void put(T item) throws InterruptedException {
        lock.lockInterruptibly();
        try {
            while (isFull()) {
                if (putInterrupted.get()) {
                    putInterrupted.set(false);
                    throw new InterruptedException();
                }
                notFull.await();
            }
            items.add(item);
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            while (isEmpty()) {
                if (takeInterrupted.get()) {
                    takeInterrupted.set(false);
                    throw new InterruptedException();
                }
                notEmpty.await();
            }
            T item = items.remove(0);
            notFull.signal();
            return item;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean isFull() {
        // size() takes the same lock, which is reentrant, so isFull and isEmpty can run inside put
        // and take; with capacity zero every put waits until cancel.
        return size() == capacity;
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return items.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void cancel() {
        lock.lock();
        try {
            putInterrupted.set(true);
            takeInterrupted.set(true);
            notEmpty.signal();
            notFull.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        lock.lock();
        try {
            items.clear();
        } finally {
            lock.unlock();
        }
    }
}
