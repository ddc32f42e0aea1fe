package com.melnetor.bytes;

import java.util.ArrayList;
import java.util.List;

/**
 * The byte arrays that ByteArrayWriter grows into and that the byte streams give back on close:
 * obtain hands out a released array of at least the asked size, or a new one.
 */
public enum BytePool {
    INSTANCE;

    private final List<byte[]> free = new ArrayList<>();

    public synchronized byte[] obtain(int size) {
        for (int i = 0; i < free.size(); i++) {
            if (free.get(i).length >= size) {
                return free.remove(i);
            }
        }
        return new byte[size];
    }

    public synchronized void release(byte[] array) {
        if (array != null && !free.contains(array)) {
            free.add(array);
        }
    }
}
