/*
 * Wraps TreeMap so that put, get, remove and clear each hold the map's own lock; every other
 * inherited method, iteration included, runs without it.
 */
package com.lanrovo.renderlite.concurrent;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * A sorted map whose single-entry changes and lookups may come from several threads.
 */
public class ConcurrentTreeMap<K, V> extends TreeMap<K, V> {
    /**
     * Keys are ordered by the given comparator, not by their natural order.
     */
    public ConcurrentTreeMap(Comparator<? super K> comparator) {
        super(comparator);
    }

    @Override
    public synchronized V put(K key, V value) {
        return super.put(key, value);
    }

    @Override
    public synchronized V get(Object key) {
        return super.get(key);
    }

    @Override
    public synchronized V remove(Object key) {
        return super.remove(key);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }
}
