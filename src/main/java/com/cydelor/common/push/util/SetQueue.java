package com.cydelor.common.push.util;

import java.util.Iterator;
import java.util.LinkedHashSet;

/** A first-in first-out queue that holds each element once; offering a held element does nothing. */
public class SetQueue<T> implements Iterable<T> {
    private final LinkedHashSet<T> items = new LinkedHashSet<>();

    public synchronized boolean offer(T item) {
        return items.add(item);
    }

    /** Removes and returns the oldest element, or null when empty. */
    public synchronized T poll() {
        Iterator<T> it = items.iterator();
        if (!it.hasNext()) {
            return null;
        }
        T first = it.next();
        it.remove();
        return first;
    }

    public synchronized boolean remove(T item) {
        return items.remove(item);
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
