/*
 * Queue-based spin lock: each lock call swaps a fresh Node into tail and, if a predecessor was
 * there, spins until that predecessor's locked flag turns false. The node sits in a ThreadLocal so
 * that unlock, called on the same thread, can find it.
 */
package com.cydelor.codecsdk.base.lock;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class SpinLock implements Lock {

    public static class Node {
        /**
         * Starts true, so a successor that finds this node as its predecessor keeps spinning until
         * unlock clears the flag.
         */
        private volatile boolean locked = true;
    }

    // tail of the queue; its name is looked up by nodeUpdater
    private volatile Node tail;

    private final ThreadLocal<Node> localNode = new ThreadLocal<>();
    private static final AtomicReferenceFieldUpdater<SpinLock, Node>
            nodeUpdater = AtomicReferenceFieldUpdater.newUpdater(SpinLock.class, Node.class, "tail");

    @Override
    public void lock() {
        Node node = new Node();
        localNode.set(node);

        Node pre = nodeUpdater.getAndSet(this, node);
        if (null != pre) {
            while (pre.locked) {
            }
            localNode.set(node);
        }
    }

    @Override
    public void unlock() {
        Node node = localNode.get();

        // If tail is still this thread's node, nobody is queued behind it and tail goes back to
        // null. Otherwise a successor spins on this node, and clearing locked lets it through.
        if (!nodeUpdater.compareAndSet(this, node, null)) {
            node.locked = false;
        }
    }
}
